package com.jalnoren.plugins.standin;

import com.jalnoren.plugins.interfaces.AdDataApi;

import java.util.HashMap;

/**
 * Stands in for the "GoogleAd" provider, the ad-data module of the Google build: it has no ads, so
 * every slot answers "", and it keeps the show times written to it.
 */
public class GoogleAdStandIn implements AdDataApi {

    private final HashMap<String, String> showTimes = new HashMap<String, String>();
    private boolean started;

    public void startUp() {
        started = true;
        Calls.print(this, "startUp", "started");
    }

    public String getADData(Integer position) {
        Calls.print(this, "getADData", "no ad", position);
        return "";
    }

    public void addAdWebView(Integer page) {
        Calls.print(this, "addAdWebView", "no ad", page);
    }

    public void writeShowTime(String type, String newData, String appName) {
        showTimes.put(type, newData);
        Calls.print(this, "writeShowTime", type + " = " + newData, type, newData, appName);
    }

    public String getShowTime(String type) {
        String time = showTimes.containsKey(type) ? showTimes.get(type) : "0";
        Calls.print(this, "getShowTime", time, type);
        return time;
    }

    public void showDefaultShutDown() {
        Calls.print(this, "showDefaultShutDown", "no ad");
    }

    public void openAdWebView(Integer page, String type, String appName, String tempData) {
        Calls.print(this, "openAdWebView", "no ad", page, type, appName, tempData);
    }

    public String getDefaultData(Integer position) {
        Calls.print(this, "getDefaultData", "no ad", position);
        return "";
    }

    public void requestAdList(Integer position) {
        Calls.print(this, "requestAdList", started ? "no ads served" : "not started", position);
    }

    public void handleLocalData(Integer position) {
        Calls.print(this, "handleLocalData", "no local ads", position);
    }

    public void requestParentCenterAd() {
        Calls.print(this, "requestParentCenterAd", started ? "no ads served" : "not started");
    }
}
