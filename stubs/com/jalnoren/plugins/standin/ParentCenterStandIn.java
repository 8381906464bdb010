package com.jalnoren.plugins.standin;

import android.app.Activity;

import com.jalnoren.bean.DeviceInfoBean;
import com.jalnoren.bean.UserInfoBean;
import com.jalnoren.plugins.interfaces.ParentCenterService;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the "ParentCenter" provider, the parent-center account module: no one can sign in
 * here, so it stays logged out with no user, devices or baby info; it keeps the app's
 * foreground state and the screen it was asked to show.
 */
public class ParentCenterStandIn implements ParentCenterService {

    private boolean inBackground;
    private String showing;

    public List<DeviceInfoBean> getDevicelist() {
        Calls.print(this, "getDevicelist", "not logged in: no devices");
        return new ArrayList<DeviceInfoBean>();
    }

    public UserInfoBean getUserInfoBean() {
        Calls.print(this, "getUserInfoBean", "not logged in: no user");
        return null;
    }

    public void offDevice(String channelId, String deviceId, String deviceCode, String productCode) {
        Calls.print(this, "offDevice", "not logged in", channelId, deviceId, deviceCode, productCode);
    }

    public void toLogin(String location) {
        showing = "login from " + location;
        Calls.print(this, "toLogin", "no sign-in here: still logged out", location);
    }

    public void payToLogin(String location) {
        showing = "pay login from " + location;
        Calls.print(this, "payToLogin", "no sign-in here: still logged out", location);
    }

    public void updateUser() {
        Calls.print(this, "updateUser", "not logged in");
    }

    public String getEatPath() {
        return path("getEatPath");
    }

    public String getSiestaPath() {
        return path("getSiestaPath");
    }

    public String getSittingPath() {
        return path("getSittingPath");
    }

    public String getBrushPath() {
        return path("getBrushPath");
    }

    public boolean isLogin() {
        Calls.print(this, "isLogin", "false");
        return false;
    }

    public boolean needDownLoadZip() {
        Calls.print(this, "needDownLoadZip", "false: nothing to download");
        return false;
    }

    public boolean openSittingTip() {
        Calls.print(this, "openSittingTip", "false: not logged in");
        return false;
    }

    public boolean openBabyAlarm() {
        Calls.print(this, "openBabyAlarm", "false: not logged in");
        return false;
    }

    public void showParentCenter(String from) {
        showing = "parent center from " + from;
        Calls.print(this, "showParentCenter", "showing " + showing, from);
    }

    public int getBabyAge() {
        Calls.print(this, "getBabyAge", "-1: no baby info");
        return -1;
    }

    public void uploadQuantitativeTable() {
        Calls.print(this, "uploadQuantitativeTable", "not logged in: nothing uploaded");
    }

    public void onActivityResumed(Activity activity) {
        Calls.print(this, "onActivityResumed", "showing " + showing, activity);
    }

    public void onActivityPaused(Activity activity) {
        Calls.print(this, "onActivityPaused", "showing " + showing, activity);
    }

    public void onWXRespEventListener(SubscribeMessage.Resp resp) {
        Calls.print(this, "onWXRespEventListener", "not logged in: ignored", resp);
    }

    public String getPersonalizedSchedule() {
        Calls.print(this, "getPersonalizedSchedule", "no schedule");
        return "";
    }

    public void updateTakeEffect(String animationName) {
        Calls.print(this, "updateTakeEffect", "not logged in", animationName);
    }

    public String isShowTreasureChest() {
        Calls.print(this, "isShowTreasureChest", "0");
        return "0";
    }

    public String showUpdateBabyInfoDialog() {
        Calls.print(this, "showUpdateBabyInfoDialog", "0");
        return "0";
    }

    public void exitGameEvents() {
        Calls.print(this, "exitGameEvents", "logged out: no events to send");
    }

    public void setApplicationBroughtToBackground(boolean brought) {
        inBackground = brought;
        Calls.print(this, "setApplicationBroughtToBackground", inBackground ? "in background" : "in foreground", brought);
    }

    private String path(String method) {
        Calls.print(this, method, "not logged in: no path");
        return "";
    }
}
