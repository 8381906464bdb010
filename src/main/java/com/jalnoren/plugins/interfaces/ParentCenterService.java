/*
 * Declares the parent center calls: normal and payment-started login, listing and removing
 * devices, user and baby data, and file paths for the eating, nap, sitting and tooth-brushing
 * reminders. It also takes activity resume and pause events, subscribe-message responses and a
 * background flag, which an implementation can react to.
 */
package com.jalnoren.plugins.interfaces;

import android.app.Activity;

import com.jalnoren.bean.DeviceInfoBean;
import com.jalnoren.bean.UserInfoBean;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;

import java.util.List;

/** The parent center: account, devices, baby info and habit reminders. */
public interface ParentCenterService {

    List<DeviceInfoBean> getDevicelist();

    UserInfoBean getUserInfoBean();

    void offDevice(String channelId, String deviceId, String deviceCode, String productCode);

    void toLogin(String location);

    void payToLogin(String location);

    void updateUser();

    String getEatPath();

    String getSiestaPath();

    String getSittingPath();

    String getBrushPath();

    boolean isLogin();

    boolean needDownLoadZip();

    boolean openSittingTip();

    boolean openBabyAlarm();

    void showParentCenter(String from);

    int getBabyAge();

    void uploadQuantitativeTable();

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    /**
     * SubscribeMessage.Resp is the WeChat open SDK's reply to a subscribe-message request.
     */
    void onWXRespEventListener(SubscribeMessage.Resp resp);

    String getPersonalizedSchedule();

    void updateTakeEffect(String animationName);

    String isShowTreasureChest();

    String showUpdateBabyInfoDialog();

    void exitGameEvents();

    void setApplicationBroughtToBackground(boolean brought);
}
