/*
 * Static facade over the parent-center service looked up under "ParentCenter": every method
 * fetches the service again, forwards its arguments unchanged and returns the service's answer.
 * When the lookup yields null, each method falls back to a fixed value instead: null for the
 * device list, user info, paths and schedule, false for flags, -1 for the baby age, "" for the
 * treasure-chest query, "0" for the update-dialog query, and no action for void calls. Because the
 * fallbacks differ per method, callers must test for the matching value rather than assume null
 * everywhere.
 */
package com.jalnoren.bridge;

import android.app.Activity;

import com.jalnoren.bean.DeviceInfoBean;
import com.jalnoren.bean.UserInfoBean;
import com.jalnoren.plugins.interfaces.ParentCenterService;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;

import java.util.List;

/**
 * 家长中心 桥接类
 */
public class ParentCenterBridge extends ServiceLocator {

    /**
     * Single lookup key for every method; changing it redirects the whole class to a different
     * service.
     */
    private static final String serviceName = "ParentCenter";

    /**
     * 获取设备列表
     */
    public static List<DeviceInfoBean> getDeviceList() {
        ParentCenterService service = getService(serviceName);
        // A null result can mean either no service or a null answer from the service; the bridge
        // does not tell them apart.
        if (service == null) return null;
        return service.getDevicelist();
    }

    /** 获取用户信息 */
    public static UserInfoBean getUserInfo() {
        ParentCenterService service = getService(serviceName);
        if (service == null) return null;
        return service.getUserInfoBean();
    }

    /**
     * 注销设备
     */
    public static void offDevice(String channelId, String deviceId, String deviceCode, String productCode) {
        // The four identifiers are passed in the same order with no checks, so null or empty
        // values reach the service exactly as given.
        ParentCenterService service = getService(serviceName);
        if (service == null) return;
        service.offDevice(channelId, deviceId, deviceCode, productCode);
    }

    /**
     * 跳转到登录界面
     */
    public static void toLogin(String location) {
        ParentCenterService service = getService(serviceName);
        if (service == null) return;
        service.toLogin(location);
    }

    /**
     * 支付时跳转登录
     */
    public static void payToLogin(String location) {
        ParentCenterService service = getService(serviceName);
        if (service == null) return;
        service.payToLogin(location);
    }

    /**
     * 更新用户
     */
    public static void updateUser() {
        ParentCenterService service = getService(serviceName);
        if (service == null) return;
        service.updateUser();
    }

    /**
     * 获取吃饭路径
     */
    public static String getEatPath() {
        ParentCenterService service = getService(serviceName);
        // This and the three path getters below can return null, so callers must null-check before
        // building a file path from the result.
        if (service == null) return null;
        return service.getEatPath();
    }

    /**
     * 获取午休路径
     */
    public static String getSiestaPath() {
        ParentCenterService service = getService(serviceName);
        if (service == null) return null;
        return service.getSiestaPath();
    }

    /**
     * 获取坐姿路径
     */
    public static String getSittingPath() {
        ParentCenterService service = getService(serviceName);
        if (service == null) return null;
        return service.getSittingPath();
    }

    /**
     * 获取刷牙路径
     */
    public static String getBrushPath() {
        ParentCenterService service = getService(serviceName);
        if (service == null) return null;
        return service.getBrushPath();
    }

    /**
     * 用户是否登陆
     */
    public static boolean isLogin() {
        ParentCenterService service = getService(serviceName);
        // Without a service this reads the same as a logged-out user.
        if (service == null) return false;
        return service.isLogin();
    }

    /**
     * 判断是否需要下载zip
     */
    public static boolean needDownLoadZip() {
        ParentCenterService service = getService(serviceName);
        if (service == null) return false;
        return service.needDownLoadZip();
    }

    /**
     * 是否打开坐姿提醒
     */
    public static boolean openSittingTip() {
        ParentCenterService service = getService(serviceName);
        if (service == null) return false;
        return service.openSittingTip();
    }

    /**
     * 宝宝闹钟是否打开了
     */
    public static boolean openBabyAlarm() {
        ParentCenterService service = getService(serviceName);
        if (service == null) return false;
        return service.openBabyAlarm();
    }

    /**
     * 展示家长中心
     */
    public static void showParentCenter(String from) {
        ParentCenterService service = getService(serviceName);
        if (service == null) return;
        service.showParentCenter(from);
    }

    /**
     * 获取宝宝年龄，无插件时返回-1
     */
    public static int getBabyAge() {
        ParentCenterService service = getService(serviceName);
        // Callers should test for -1 before comparing ages, since it would otherwise sort below
        // every real age.
        if (service == null) return -1;
        return service.getBabyAge();
    }

    /**
     * 上传定量表
     */
    public static void uploadQuantitativeTable() {
        ParentCenterService service = getService(serviceName);
        if (service == null) return;
        service.uploadQuantitativeTable();
    }


    /**
     * The bridge keeps no lifecycle state, so any pairing of resumed and paused calls is up to the
     * caller and the service.
     */
    public static void onActivityResumed(Activity activity) {
        ParentCenterService service = getService(serviceName);
        if (service == null) return;
        service.onActivityResumed(activity);
    }

    public static void onActivityPaused(Activity activity) {
        ParentCenterService service = getService(serviceName);
        if (service == null) return;
        service.onActivityPaused(activity);
    }

    /**
     * The SubscribeMessage response is handed on unchanged; the service-side method is named
     * onWXRespEventListener.
     */
    public static void onWXRespEvent(SubscribeMessage.Resp resp) {
        ParentCenterService service = getService(serviceName);
        if (service == null) return;
        service.onWXRespEventListener(resp);
    }

    public static String getPersonalizedSchedule() {
        ParentCenterService service = getService(serviceName);
        if (service == null) return null;
        return service.getPersonalizedSchedule();
    }

    /**
     * The animation name passes through unchecked; null or unknown names are left for the service
     * to deal with.
     */
    public static void updateTakeEffect(String animationName) {
        ParentCenterService service = getService(serviceName);
        if (service == null) return;
        service.updateTakeEffect(animationName);
    }

    /**
     * The result is a String rather than a boolean; its no-service value "" differs from the "0"
     * used by showUpdateBabyInfoDialog below.
     */
    public static String isShowTreasureChest() {
        ParentCenterService service = getService(serviceName);
        if (service == null) return "";
        return service.isShowTreasureChest();
    }

    /**
     * 是否弹出更新宝宝信息对话框，无插件时返回"0"
     */
    public static String showUpdateBabyInfoDialog() {
        ParentCenterService service = getService(serviceName);
        if (service == null) return "0";
        return service.showUpdateBabyInfoDialog();
    }

    /**
     * 退出游戏事件
     */
    public static void exitGameEvents() {
        ParentCenterService service = getService(serviceName);
        if (service == null) return;
        service.exitGameEvents();
    }

    /**
     * 设置应用是否进入后台
     */
    public static void setApplicationBroughtToBackground(boolean brought) {
        // The bridge stores nothing, so every call, even a repeated one with the same flag,
        // reaches the service.
        ParentCenterService service = getService(serviceName);
        if (service == null) return;
        service.setApplicationBroughtToBackground(brought);
    }
}
