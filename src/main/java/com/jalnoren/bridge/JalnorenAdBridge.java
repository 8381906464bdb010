/*
 * Gives the rest of the app static access to the "JalnorenAd" provider's AdDataApi: startup,
 * ad-list and parent-center requests, per-layout and default data, local-data handling, ad web
 * views, show-time records and the default shutdown display. Page and layout integers pass through
 * unchanged, so the provider decides what they mean.
 */
package com.jalnoren.bridge;

import com.jalnoren.plugins.interfaces.AdDataApi;

/**
 * Every method resolves "JalnorenAd" on each call and falls back to a neutral value when no
 * provider is registered.
 */
public class JalnorenAdBridge extends ServiceLocator {

    public static void startUp() {
        AdDataApi api = getService("JalnorenAd");
        if (null == api) {
            return;
        }
        api.startUp();
    }

    /**
     * Returns "" when no provider is registered, the same value getDefaultData uses, so an empty
     * result cannot be told apart from a missing provider.
     */
    public static String getADData(int layout) {
        AdDataApi api = getService("JalnorenAd");
        if (null == api) {
            return "";
        }
        return api.getADData(layout);
    }

    public static void addAdWebView(int page) {
        AdDataApi api = getService("JalnorenAd");
        if (null == api) {
            return;
        }
        api.addAdWebView(page);
    }

    public static void writeShowTime(String type, String newData, String appName) {
        AdDataApi api = getService("JalnorenAd");
        if (null == api) {
            return;
        }
        api.writeShowTime(type, newData, appName);
    }

    /**
     * Falls back to "0" rather than "", so a caller that parses the result, for example with
     * Long.parseLong, gets 0 when the provider is missing instead of a NumberFormatException on
     * "".
     */
    public static String getShowTime(String type) {
        AdDataApi api = getService("JalnorenAd");
        if (null == api) {
            return "0";
        }
        return api.getShowTime(type);
    }

    public static void showDefaultShutDown() {
        AdDataApi api = getService("JalnorenAd");
        if (null == api) {
            return;
        }
        api.showDefaultShutDown();
    }

    /**
     * The four arguments reach the provider's openAdWebView in the same order; addAdWebView above
     * takes only the page.
     */
    public static void openAdWebView(int page, String type, String appName, String tempData) {
        AdDataApi api = getService("JalnorenAd");
        if (null == api) {
            return;
        }
        api.openAdWebView(page, type, appName, tempData);
    }

    public static String getDefaultData(int layout) {
        AdDataApi api = getService("JalnorenAd");
        if (null == api) {
            return "";
        }
        return api.getDefaultData(layout);
    }

    public static void requestAdList(int layout) {
        AdDataApi api = getService("JalnorenAd");
        if (null == api) {
            return;
        }
        api.requestAdList(layout);
    }

    public static void handleLocalData(int layout) {
        AdDataApi api = getService("JalnorenAd");
        if (null == api) {
            return;
        }
        api.handleLocalData(layout);
    }

    public static void requestParentCenterAd() {
        AdDataApi api = getService("JalnorenAd");
        if (null == api) {
            return;
        }
        api.requestParentCenterAd();
    }

}
