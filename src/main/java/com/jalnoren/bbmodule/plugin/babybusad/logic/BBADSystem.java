/*
 * Runs one shared ad manager for an Android game. startUp(Activity) stores the activity, makes
 * sure a local folder exists, uploads logged ad events if 12 hours have passed since the stored
 * upload time, and then asks the ad server for the startup and shutdown listings. Each listing
 * reply leads, on a background thread, to one detail request whose parsed result fills adWholeData
 * or, for shutdown, poShutdown. Public methods keyed by an AdType number use a switch to call
 * per-type helpers, and several of those helpers have no body. View and click events become flat
 * string maps that are turned into JSON, encoded, and appended to two files on external storage;
 * one of these files is drained and filtered by app installation before upload. State such as the
 * current unit, the request times and the cached top/random lists lives in fields that both the
 * caller and the worker threads touch, and startUp must run first because file, app-info and host
 * lookups go through the stored activity.
 */
package com.jalnoren.bbmodule.plugin.babybusad.logic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalnoren.bbmodule.plugin.babybusad.PluginJalnorenAd;
import com.jalnoren.bbmodule.plugin.babybusad.activity.VideoAdActivity;
import com.jalnoren.bbmodule.plugin.babybusad.logic.bo.BBADBannerBo;
import com.jalnoren.bbmodule.plugin.babybusad.logic.bo.BBADInfixBo;
import com.jalnoren.bbmodule.plugin.babybusad.logic.bo.BBADInside1Bo;
import com.jalnoren.bbmodule.plugin.babybusad.logic.bo.BBADInside2Bo;
import com.jalnoren.bbmodule.plugin.babybusad.logic.bo.BBADInside3Bo;
import com.jalnoren.bbmodule.plugin.babybusad.logic.bo.BBADPauseBo;
import com.jalnoren.bbmodule.plugin.babybusad.logic.bo.BBADPushBo;
import com.jalnoren.bbmodule.plugin.babybusad.logic.bo.BBADShutdownBo;
import com.jalnoren.bbmodule.plugin.babybusad.logic.bo.BBADStartupBo;
import com.jalnoren.bbmodule.plugin.babybusad.logic.bo.BBADTransitionBo;
import com.jalnoren.bbmodule.plugin.babybusad.logic.bo.BBADVideoBo;
import com.jalnoren.bbmodule.utils.BBCodeC;
import com.jalnoren.bbmodule.utils.BBFileUtil;
import com.jalnoren.bbmodule.utils.BBJsonUtil;
import com.jalnoren.bbmodule.utils.ManifestUtil;
import com.jalnoren.bbmodule.utils.NetUtil;
import com.jalnoren.bbmodule.utils.ReflectUtil;
import com.jalnoren.bbmodule.utils.SDCardUtil;
import com.jalnoren.bbmodule.utils.common.BBApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告系统
 */
public class BBADSystem {
    public static final String HZ = "SALT_PLACEHOLDER";
    /** 两次请求之间的间隔前缀字串 */
    public static final String PRESTR = "cbbpblb_s_";
    /** 当前系统的Tag */
    public static final String TAG = "com.jalnoren.bbmodule.plugin.babybusad.logic.BBADSystem";

    /**
     * 是否正在模拟点击
     */
    private boolean isSimulate = false;

    /**
     * 是否有此种广告
     */
    public boolean hasAd(int type) {
        // Each branch reports whether the stored group for that type holds a data list, and an
        // unknown type leaves the result false. Most checks only need a non-null list. VIDEO also
        // needs at least one entry, so an empty startup list still counts as present while an
        // empty video list does not.
        boolean result = false;
        switch (type) {
            case AdType.STARTUP:
                result = hasADStartup();
                break;
            case AdType.SHUTDOWN:
                result = hasADShutdown();
                break;
            case AdType.INFIX:
                result = hasADInfix();
                break;
            case AdType.INSIDE_1:
                result = hasADInSide1();
                break;
            case AdType.INSIDE_2:
                result = hasADInSide2();
                break;
            case AdType.INSIDE_3:
                result = hasADInSide3();
                break;
            case AdType.BANNER:
                result = hasADBanner();
                break;
            case AdType.VIDEO:
                result = hasADVideo();
                break;
            case AdType.TRANSITION:
                result = hasADTransition();
                break;
            case AdType.PAUSE:
                result = hasADPause();
                break;
            case AdType.PUSH:
                result = hasADPush();
                break;
        }
        return result;
    }

    /**
     * 获取广告的状态
     */
    public int getAdStatus() {
        return adStatus;
    }

    /**
     * 设置广告的状态
     */
    public void setAdStatus(int adStatus) {
        // Overwrites the status with no checks. Any value other than PLAYING lets the next playAD
        // call pass its guard.
        this.adStatus = adStatus;
    }

    /**
     * 播放广告
     */
    public void playAD(int type) {
        // The guard makes playAD do nothing while the status is PLAYING. The status stays PLAYING
        // until stopAD, pauseAD or setAdStatus changes it, so two playAD calls in a row start at
        // most one ad.
        if (adStatus != AdStatus.PLAYING) {
            // The status is set before dispatch, so it reads PLAYING even when the chosen helper
            // has no body or finds no ad. Of these helpers, only playADVideo contains any code.
            adStatus = AdStatus.PLAYING;
            switch (type) {
                case AdType.STARTUP:
                    playADStartup();
                    break;
                case AdType.SHUTDOWN:
                    playADShutdown();
                    break;
                case AdType.INFIX:
                    playADInfix();
                    break;
                case AdType.INSIDE_1:
                    playADInSide1();
                    break;
                case AdType.INSIDE_2:
                    playADInSide2();
                    break;
                case AdType.INSIDE_3:
                    playADInSide3();
                    break;
                case AdType.BANNER:
                    playADBanner();
                    break;
                case AdType.VIDEO:
                    playADVideo();
                    break;
                case AdType.TRANSITION:
                    playADTransition();
                    break;
                case AdType.PAUSE:
                    playADPause();
                    break;
                case AdType.PUSH:
                    playADPush();
                    break;
            }
        }
    }

    /**
     * 停止广告
     */
    public void stopAD(int type) {
        // The status becomes STOP for every type, unknown ones included, before the per-type
        // helper runs. Every stop helper is empty, so this status change is the only effect.
        adStatus = AdStatus.STOP;
        switch (type) {
            case AdType.STARTUP:
                stopADStartup();
                break;
            case AdType.SHUTDOWN:
                stopADShutdown();
                break;
            case AdType.INFIX:
                stopADInfix();
                break;
            case AdType.INSIDE_1:
                stopADInSide1();
                break;
            case AdType.INSIDE_2:
                stopADInSide2();
                break;
            case AdType.INSIDE_3:
                stopADInSide3();
                break;
            case AdType.BANNER:
                stopADBanner();
                break;
            case AdType.VIDEO:
                stopADVideo();
                break;
            case AdType.TRANSITION:
                stopADTransition();
                break;
            case AdType.PAUSE:
                stopADPause();
                break;
            case AdType.PUSH:
                stopADPush();
                break;
        }
    }

    /**
     * 清除广告数据
     */
    public void cleanAD(int type) {
        // Clearing sets the group's list to null, which turns the matching hasAd check false. The
        // cached top/random lists used by the getCurrentADData helpers are left untouched.
        // SHUTDOWN clears the group inside adWholeData, while hasADShutdown reads poShutdown. Each
        // branch expects the group object to exist once adWholeData is set.
        switch (type) {
            case AdType.STARTUP:
                if (adWholeData != null) {
                    adWholeData.getStartup().setData(null);
                }
                break;
            case AdType.SHUTDOWN:
                if (adWholeData != null) {
                    adWholeData.getShutdown().setData(null);
                }
                break;
            case AdType.INFIX:
                if (adWholeData != null) {
                    adWholeData.getInfix().setData(null);
                }
                break;
            case AdType.INSIDE_1:
                if (adWholeData != null) {
                    adWholeData.getInside1().setData(null);
                }
                break;
            case AdType.INSIDE_2:
                if (adWholeData != null) {
                    adWholeData.getInside2().setData(null);
                }
                break;
            case AdType.INSIDE_3:
                if (adWholeData != null) {
                    adWholeData.getInside3().setData(null);
                }
                break;
            case AdType.BANNER:
                if (adWholeData != null) {
                    adWholeData.getBanner().setData(null);
                }
                break;
            case AdType.VIDEO:
                if (adWholeData != null) {
                    adWholeData.getVideo().setData(null);
                }
                break;
            case AdType.TRANSITION:
                if (adWholeData != null) {
                    adWholeData.getTransition().setData(null);
                }
                break;
            case AdType.PAUSE:
                if (adWholeData != null) {
                    adWholeData.getPause().setData(null);
                }
                break;
            case AdType.PUSH:
                if (adWholeData != null) {
                    adWholeData.getPush().setData(null);
                }
                break;
        }
    }

    /**
     * 暂停广告
     */
    public void pauseAD(int type) {
        // Unlike resumeAD, this changes the status. With status PAUSE, the next playAD call passes
        // its guard and dispatches again.
        adStatus = AdStatus.PAUSE;
        switch (type) {
            case AdType.STARTUP:
                pauseADStartup();
                break;
            case AdType.SHUTDOWN:
                pauseADShutdown();
                break;
            case AdType.INFIX:
                pauseADInfix();
                break;
            case AdType.INSIDE_1:
                pauseADInSide1();
                break;
            case AdType.INSIDE_2:
                pauseADInSide2();
                break;
            case AdType.INSIDE_3:
                pauseADInSide3();
                break;
            case AdType.BANNER:
                pauseADBanner();
                break;
            case AdType.VIDEO:
                pauseADVideo();
                break;
            case AdType.TRANSITION:
                pauseADTransition();
                break;
            case AdType.PAUSE:
                pauseADPause();
                break;
            case AdType.PUSH:
                pauseADPush();
                break;
        }
    }

    /**
     * 恢复广告
     */
    public void resumeAD(int type) {
        // Resuming leaves adStatus untouched, so it stays PAUSE after pauseAD. Every resume helper
        // is empty.
        switch (type) {
            case AdType.STARTUP:
                resumeADStartup();
                break;
            case AdType.SHUTDOWN:
                resumeADShutdown();
                break;
            case AdType.INFIX:
                resumeADInfix();
                break;
            case AdType.INSIDE_1:
                resumeADInSide1();
                break;
            case AdType.INSIDE_2:
                resumeADInSide2();
                break;
            case AdType.INSIDE_3:
                resumeADInSide3();
                break;
            case AdType.BANNER:
                resumeADBanner();
                break;
            case AdType.VIDEO:
                resumeADVideo();
                break;
            case AdType.TRANSITION:
                resumeADTransition();
                break;
            case AdType.PAUSE:
                resumeADPause();
                break;
            case AdType.PUSH:
                resumeADPush();
                break;
        }
    }

    /**
     * 获取当前广告数据
     */
    public String getADData(int adtype) {
        // Unknown types return the empty string. Each helper picks the current unit through
        // getCurrentADData and formats it with the matching Bo class. The startup and shutdown
        // helpers also send exposure reports the first time they run after startUp.
        String result = "";
        switch (adtype) {
            case AdType.STARTUP:
                result = getADDataStartup();
                break;
            case AdType.SHUTDOWN:
                result = getADDataShutdown();
                break;
            case AdType.INFIX:
                result = getADDataInfix();
                break;
            case AdType.INSIDE_1:
                result = getADDataInSide1();
                break;
            case AdType.INSIDE_2:
                result = getADDataInSide2();
                break;
            case AdType.INSIDE_3:
                result = getADDataInSide3();
                break;
            case AdType.BANNER:
                result = getADDataBanner();
                break;
            case AdType.VIDEO:
                result = getADDataVideo();
                break;
            case AdType.TRANSITION:
                result = getADDataTransition();
                break;
            case AdType.PAUSE:
                result = getADDataPause();
                break;
            case AdType.PUSH:
                result = getADDataPush();
                break;
        }
        return result;
    }

    /**
     * 广告数据的静态（上传）
     */
    public void adStatic(String isclick, int adType) {
        // The flag is true only for the exact string "1". A null, "0" or any other value counts as
        // a plain view.
        boolean isclickBoolean = false;
        boolean isViewBoolean = true;
        if (isclick != null && "1".equals(isclick)) {
            isclickBoolean = true;
        }
        // All timings are zero and completion is forced to true. buildUploadAdData therefore
        // writes totaltime "0", elapsedtime "0" and is_completed "1" for these records.
        long totaltime = 0;
        long currenttime = 0;
        long clicktime = 0;
        boolean isCompleted = true;
        // A click first writes its own record with is_click 1 and is_view 0. A view record then
        // always follows, so isclick "1" yields two stored records and any other value yields one.
        if (isclickBoolean) {
            isViewBoolean = false;
            // 上传广告
            handleDataADfromType(adType,// 广告类型
                    totaltime,// 单次总时间
                    currenttime,// 单次用时
                    clicktime,// 点击秒数
                    isCompleted, // 是否完成
                    isclickBoolean, // 是否点击
                    isViewBoolean);// 是否显示
        }
        // These flags are reset so the second record is a plain view, whichever branch ran above.
        isclickBoolean = false;
        isViewBoolean = true;
        // 上传广告
        handleDataADfromType(adType,// 广告类型
                totaltime,// 单次总时间
                currenttime,// 单次用时
                clicktime,// 点击秒数
                isCompleted, // 是否完成
                isclickBoolean, // 是否点击
                isViewBoolean);// 是否显示
    }

    /**
     * 广告数据的静态（上传）
     */
    public void adStatic4Shutdown(String isclick, long datetime, int adType) {
        // Uses the same two-record logic as adStatic. isclick "1" stores a click record and then a
        // view record, and any other value stores only the view record. Both go through
        // handleDataADfromType with zero timings.
        boolean isclickBoolean = false;
        boolean isViewBoolean = true;
        if (isclick != null && "1".equals(isclick)) {
            isclickBoolean = true;
        }
        long totaltime = 0;
        long currenttime = 0;
        long clicktime = 0;
        boolean isCompleted = true;
        if (isclickBoolean) {
            isViewBoolean = false;
            // 上传广告
            handleDataADfromType(adType,// 广告类型
                    totaltime,// 单次总时间
                    currenttime,// 单次用时
                    clicktime,// 点击秒数
                    isCompleted, // 是否完成
                    isclickBoolean, // 是否点击
                    isViewBoolean);// 是否显示
        }
        isclickBoolean = false;
        isViewBoolean = true;
        // 上传广告
        handleDataADfromType(adType,// 广告类型
                totaltime,// 单次总时间
                currenttime,// 单次用时
                clicktime,// 点击秒数
                isCompleted, // 是否完成
                isclickBoolean, // 是否点击
                isViewBoolean);// 是否显示
    }

    /**
     * 注册视频广告View的Activity
     */
    public void registerVideoAdActivity(VideoAdActivity activity) {
        // Stored so playNextADDataVideo can reach the activity's ad view. Until this is called,
        // playNextADDataVideo does nothing.
        mVideoAdActivity = activity;
    }

    // ===============================================================================
    // 私有方法与定义
    // ===============================================================================
    /** 系统当前的广告状态 */
    private int adStatus = AdStatus.STOP;
    /** 系统当前的tag */
    private String tag = "";
    /** Activity对象，此对象会在startUp时进行初始化 */
    private Activity activity = null;
    /** 当前视频广告的Activity */
    private VideoAdActivity mVideoAdActivity;
    /** 广告总数据对象 */
    private BBADWholeData adWholeData;
    /** 广告列表总数据对象 */
    private ArrayList<BBADListingUnitData> listing;
    /** 退出广告总数据对象 */
    private BBADWholeData poShutdown;
    /** 退出广告全部列表 */
    private ArrayList<BBADListingUnitData> listingShutdown;
    /** 当前广告对象 */
    private BBADUnitData unitDataCurrent;
    /** 当前退出广告对象 */
    private BBADUnitData unitDataCurrentShutdown;
    /** 请求时间 */
    public static long requestTime;
    /**
     * Set when a shutdown listing or detail response arrives. requestTime holds the same moment
     * for the other requests, and only requestTime is copied into stored records as requsettime.
     */
    public static long requestTimeShutdown;
    /** 曝光地址避免重复上报的标记 */
    private static boolean exprosureUrlFlag4Shutdown = false;
    /**
     * Each flag lets the matching getADData path send its exposure URLs once. startUp resets both
     * to false.
     */
    private static boolean exprosureUrlFlag4Startup = false;

    /**
     * 广告类型
     */
    public class AdType {
        /** 开屏广告 */
        public static final int STARTUP = 1;
        /** 退屏广告 */
        public static final int SHUTDOWN = 2;
        /** 插页广告 */
        public static final int INFIX = 3;
        /** 游戏内广告1 */
        public static final int INSIDE_1 = 4;
        /** 游戏内广告2 */
        public static final int INSIDE_2 = 5;
        /** 游戏内广告3 */
        public static final int INSIDE_3 = 6;
        /** 游戏内Banner */
        public static final int BANNER = 7;
        /** 游戏内视频 */
        public static final int VIDEO = 8;
        /** 过场广告 */
        public static final int TRANSITION = 9;
        /** 游戏内暂停广告 */
        public static final int PAUSE = 10;
        /** 通知推送广告 */
        public static final int PUSH = 11;

    }

    /** 广告上传的规则 */
    public class AdUploadRuleType {
        /** 所见即所得（点击或显示1次） */
        public static final int INTIME = 0;
        /** 每日上传 */
        public static final int DAILY = 1;
        /** 启动上传(启动广告出现时) */
        public static final int STARTUP = 2;
    }

    /** 广告状态 */
    public class AdStatus {
        /** 正在播放 */
        public static final int PLAYING = 1;
        /** 停止状态 */
        public static final int STOP = 2;
        /** 暂停状态 */
        public static final int PAUSE = 3;
    }

    /** 支持第三方广告 */
    private HashMap<String, String> supportedThird;

    /** 开屏当前列表顶级数据 */
    private ArrayList<BBADUnitData> startupTops = new ArrayList<BBADUnitData>();
    /** 开屏当前列表随机数据 */
    private ArrayList<BBADUnitData> startupRandoms = new ArrayList<BBADUnitData>();
    /** 退屏当前列表顶级数据 */
    private ArrayList<BBADUnitData> shutdownTops = new ArrayList<BBADUnitData>();
    /** 退屏当前列表随机数据 */
    private ArrayList<BBADUnitData> shutdownRandoms = new ArrayList<BBADUnitData>();
    /** 游戏内1当前列表顶级数据 */
    private ArrayList<BBADUnitData> inside1Tops = new ArrayList<BBADUnitData>();
    /** 游戏内1当前列表随机数据 */
    private ArrayList<BBADUnitData> inside1Randoms = new ArrayList<BBADUnitData>();
    /** 视频当前列表顶级数据 */
    private ArrayList<BBADUnitData> videoTops = new ArrayList<BBADUnitData>();
    /** 视频当前列表随机数据 */
    private ArrayList<BBADUnitData> videoRandoms = new ArrayList<BBADUnitData>();
    /** 开屏随机的总权重 */
    private int weightSumRamdomStartup;
    /** 退屏随机的总权重 */
    private int weightSumRamdomShutdown;
    /** 游戏内1随机的总权重 */
    private int weightSumRamdomInside1;
    /** 视频随机的总权重 */
    private int weightSumRamdomVideo;
    /** 当前是否处于debug模式 */
    private short debug;

    /** 返回HashMap<广告类型，支持的第三方广告（没有则为空字串）> */
    private HashMap<String, String> getSupportedThirdData() {
        // Maps an ad type name to the third-party network names it supports. Only the video entry
        // is non-empty, and isJalnorenAD tests a unit's name against it with String.contains.
        HashMap<String, String> result = new HashMap<String, String>();
        result.put("startup", "");
        result.put("shutdown", "");
        result.put("video", "YouMi");
        return result;
    }

    /**
     * 获取单例的广告系统
     */
    public synchronized static BBADSystem getInstance() {
        // The instance is built when BBADSystemHolder is first initialized, so the constructor
        // runs once per process, on the first getInstance call.
        return BBADSystemHolder.INSTANCE;
    }

    /**
     * <p>
     * This is a private constructor for a singleton pattern.
     * </p>
     */
    private BBADSystem() {
        // supportedThird is filled here because isJalnorenAD reads it without a null check.
        tag = "广告系统";
        supportedThird = getSupportedThirdData();
    }

    /**
     * This is a singleton engine class holder
     */
    private static class BBADSystemHolder {
        private static final BBADSystem INSTANCE = new BBADSystem();
    }

    /** 广告入口 */
    public void startUp(Activity act) throws Exception {
        // 恢复初始标识
        exprosureUrlFlag4Shutdown = false;
        // Resetting both flags lets each of the startup and shutdown getADData paths send its
        // exposure URLs once more after every startUp call.
        exprosureUrlFlag4Startup = false;
        // 获取外部调用的Activity
        activity = act;
        // 初始化广告本地所需要的文件夹
        initADLocal();
        // 判断是否要上传
        uploadData();
        // 请求广告列表
        requestAdListing(AdType.STARTUP);
        // Both listing requests return at once and finish on worker threads. If uploadData throws,
        // the exception leaves startUp before either request is made, and the caller receives it.
        requestAdListing4Shutdown(AdType.SHUTDOWN);
    }

    // ===============================================================================
    // 广告请求
    // ===============================================================================
    private void initADLocal() {
        // An IOException from the check or the creation is only logged, and startUp goes on to the
        // upload step.
        try {
            if (BBFileUtil.checkFileInSdcardDir(activity, PluginJalnorenAd.AD_FOLDER) == false) {
                BBFileUtil.createFileToSdcardDir(activity, PluginJalnorenAd.AD_FOLDER);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void requestAdListing(int adType) {
        String requestUrl = getRequestUrlForAdListing();
        String appKey = getAppKey();
        int platform = getPlatform();
        int language = getLanguageInt();
        String channel = getChannel();
        String version = getVersion();
        int model = getModel();
        // The request body is a pipe-joined string in the fixed order
        // version|appKey|platform|channel|language|model|adType. For a device whose language is
        // "zh" and a STARTUP request, the tail reads "|2|A001|1|1|1".
        String data = version + "|" + appKey + "|" + platform + "|" + channel + "|" + language + "|" + model + "|"
                + adType;
        // canRequest may write a new last-request time as a side effect. Calling it just to
        // inspect the throttle therefore starts a new waiting window.
        boolean canRequest = canRequest(adType);
        if (canRequest) {
            // This call does not block: the listing request and the follow-up detail request both
            // run on a new thread.
            onPostBackForAdListing(adType, requestUrl, data);
        }
    }

    // 退屏请求请求广告列表
    public void requestAdListing4Shutdown(int adType) {
        String requestUrl = getRequestUrlForAdListing();
        String appKey = getAppKey();
        int platform = getPlatform();
        int language = getLanguageInt();
        String channel = getChannel();
        String version = getVersion();
        int model = getModel();
        String data = version + "|" + appKey + "|" + platform + "|" + channel + "|" + language + "|" + model + "|"
                + adType;
        // canRequest4Shutdown uses the same PRESTR-based keys as canRequest, so a shutdown request
        // through either path starts the same one-hour wait.
        boolean canRequest = canRequest4Shutdown(adType);
        // Only SHUTDOWN reaches the network here. The check above can still update the stored time
        // for VIDEO or INSIDE_1 without any request being sent.
        if (adType == AdType.SHUTDOWN && canRequest) {
            onPostBackForAdListing4Shutdown(adType, requestUrl, data);
        }
    }

    private boolean canRequest4Shutdown(int adType) {
        boolean result = false;
        // 3600 * 1000 is 3,600,000 ms, one hour. The int product fits and widens to long in the
        // comparison.
        long timeInterval = 3600 * 1000;
        long current = System.currentTimeMillis();
        switch (adType) {
            case AdType.SHUTDOWN:
                // The key is PRESTR followed by the type number, so SHUTDOWN uses "cbbpblb_s_2".
                String shutdownKey = PRESTR + AdType.SHUTDOWN;
                Long lastShutdown = getLastRequestTime(shutdownKey);
                // With no stored time the last value is 0, so the difference equals the whole
                // epoch time and the first request passes. Example: last 1,000,000 and now
                // 4,700,000 differ by 3,700,000, which is above 3,600,000, so the key is rewritten
                // and the request is allowed.
                if (current - lastShutdown > timeInterval) {
                    // The new time is stored before any request is sent, so a request that later
                    // fails still starts a fresh one-hour wait.
                    BBApplication.getInstance().setKeyChain(shutdownKey, current + "");
                    // This test is true for any stored value of zero or more. Only a negative
                    // stored time blocks the request, and the new time has been written even then.
                    if (lastShutdown == 0 || lastShutdown > 0) {
                        result = true;
                    }
                }
                break;
            // STARTUP is never throttled, and any type without a case returns false.
            case AdType.STARTUP:
                result = true;
                break;
            case AdType.VIDEO:
                String videoKey = PRESTR + AdType.VIDEO;
                Long lastVideo = getLastRequestTime(videoKey);
                if (current - lastVideo > timeInterval) {
                    BBApplication.getInstance().setKeyChain(videoKey, current + "");
                    if (lastVideo == 0 || lastVideo > 0) {
                        result = true;
                    }
                }
                break;
            case AdType.INSIDE_1:
                String inside1Key = PRESTR + AdType.INSIDE_1;
                // 时间间隔20小时
                long inside1Interval = 3600 * 1000 * 20;
                Long lastInside1 = getLastRequestTime(inside1Key);
                // 3600 * 1000 * 20 is 72,000,000 ms, which is still within int range, so INSIDE_1
                // waits 20 hours between listing requests.
                if (current - lastInside1 > inside1Interval) {
                    BBApplication.getInstance().setKeyChain(inside1Key, current + "");
                    if (lastInside1 == 0 || lastInside1 > 0) {
                        result = true;
                    }
                }
                break;
        }
        return result;
    }

    private boolean canRequest(int adType) {
        // Applies the same rules and keys as canRequest4Shutdown. STARTUP is always true, SHUTDOWN
        // and VIDEO pass once per hour, INSIDE_1 passes once per 20 hours, and every other type is
        // refused.
        boolean result = false;
        long timeInterval = 3600 * 1000;
        long current = System.currentTimeMillis();
        switch (adType) {
            case AdType.STARTUP:
                result = true;
                break;
            case AdType.SHUTDOWN:
                String shutdownKey = PRESTR + AdType.SHUTDOWN;
                Long lastShutdown = getLastRequestTime(shutdownKey);
                if (current - lastShutdown > timeInterval) {
                    BBApplication.getInstance().setKeyChain(shutdownKey, current + "");
                    if (lastShutdown == 0 || lastShutdown > 0) {
                        result = true;
                    }
                }
                break;
            case AdType.VIDEO:
                String videoKey = PRESTR + AdType.VIDEO;
                Long lastVideo = getLastRequestTime(videoKey);
                if (current - lastVideo > timeInterval) {
                    BBApplication.getInstance().setKeyChain(videoKey, current + "");
                    if (lastVideo == 0 || lastVideo > 0) {
                        result = true;
                    }
                }
                break;
            case AdType.INSIDE_1:
                String inside1Key = PRESTR + AdType.INSIDE_1;
                // 时间间隔20小时
                long inside1Interval = 3600 * 1000 * 20;
                Long lastInside1 = getLastRequestTime(inside1Key);
                if (current - lastInside1 > inside1Interval) {
                    BBApplication.getInstance().setKeyChain(inside1Key, current + "");
                    if (lastInside1 == 0 || lastInside1 > 0) {
                        result = true;
                    }
                }
                break;
        }
        return result;
    }

    private long getLastRequestTime(String key) {
        // Reads the stored time in milliseconds. A missing or empty value counts as 0, and a
        // non-numeric value makes Long.parseLong throw NumberFormatException to the caller.
        String res = BBApplication.getInstance().getKeyChain(key);
        if (res == null || "".equals(res)) {
            res = "0";
        }
        return Long.parseLong(res);
    }

    /** 根据广告列表的ID进行请求具体的广告对象 */
    private void requestAD(int adType, int id) {
        // The detail request sends only the listing id, as text, under the form field data_id that
        // onPostBack sets.
        String data = id + "";
        String requestURL = getRequestUrlForAd();
        onPostBack(adType, requestURL, data);
    }

    // 退屏根据广告列表的ID进行请求具体的广告对象
    private void requestAD4Shutdown(int adType, int id) {
        String data = id + "";
        String requestURL = getRequestUrlForAd();
        // Only SHUTDOWN is fetched into poShutdown. Any other type is dropped here without a
        // request.
        if (adType == AdType.SHUTDOWN) {
            onPostBack4Shutdown(adType, requestURL, data);
        }
    }

    private void onPostBack(final int adType, final String url, final String data) {
        new Thread(new Runnable() {
            public void run() {
                // Each call starts a new thread of its own. The response goes to onHandleData,
                // which replaces adWholeData as a whole, with every type's group inside it.
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BBNameValuePair("data_id", data));
                try {
                    String responseText = NetUtil.sendPostRequest(url, params);
                    // The time is taken after the response arrives and before parsing.
                    // buildUploadAdData later copies it into each stored record.
                    requestTime = System.currentTimeMillis();
                    onHandleData(responseText);
                } catch (Exception e) {
                    // Network failures are only logged, so adWholeData keeps its previous value.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void onPostBackForAdListing(final int adType, final String url, final String data) {
        new Thread(new Runnable() {
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // The listing request uses the field name data, unlike the detail request's
                // data_id.
                params.add(new BBNameValuePair("data", data));
                try {
                    String responseText = NetUtil.sendPostRequest(url, params);
                    requestTime = System.currentTimeMillis();
                    // The adType from the caller is passed on so the chosen detail request, or the
                    // clean-up when every app is installed, applies to that type.
                    onHandleListingData(adType, responseText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void onPostBack4Shutdown(final int adType, final String url, final String data) {
        new Thread(new Runnable() {
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BBNameValuePair("data_id", data));
                try {
                    String responseText = NetUtil.sendPostRequest(url, params);
                    // Shutdown responses set requestTimeShutdown instead of requestTime. Records
                    // from buildUploadAdData therefore keep the time of the last non-shutdown
                    // response.
                    requestTimeShutdown = System.currentTimeMillis();
                    onHandleData4Shutdown(responseText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void onPostBackForAdListing4Shutdown(final int adType, final String url, final String data) {
        new Thread(new Runnable() {
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BBNameValuePair("data", data));
                try {
                    String responseText = NetUtil.sendPostRequest(url, params);
                    requestTimeShutdown = System.currentTimeMillis();
                    onHandleListingData4Shutdown(adType, responseText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void onHandleData(String jsonData) {
        try {
            // Replaces the whole object. If parsing throws, the previous adWholeData stays in
            // place.
            adWholeData = BBADDataParser.parse(jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onHandleListingData(int adType, String jsonData) {
        try {
            int count = 0;
            // The parsed list replaces listing. A null or empty list leaves everything else
            // unchanged and sends no detail request.
            listing = BBADDataParser.parseListing(jsonData);
            if (listing != null && listing.size() > 0) {
                // 获取1次广告
                for (int i = 0; i < listing.size(); i++) {
                    // count always equals i + 1, so it reaches listing.size() only on the last
                    // entry. Example: with three entries, all with checkInstall 1 and all
                    // installed, the first two pass with no action, and on the third count is 3,
                    // so cleanAD drops that type's data.
                    count++;
                    int id = listing.get(i).getId();
                    int checkInstall = listing.get(i).getCheckInstall();
                    String appKey = listing.get(i).getAppKey();
                    if (checkInstall != 1) {
                        requestAD(adType, id);
                        break;
                    } else {
                        // Only entries with checkInstall 1 look up the app, by its appKey and
                        // through the stored activity.
                        boolean installed = BBApplication.getInstance().hasAppInstalled(activity, appKey);
                        if (!installed) {
                            requestAD(adType, id);
                            break;
                        } else if (count == listing.size()) {
                            // 如果全部checkInstall为1的广告都安装了，这时调用clean广告
                            cleanAD(adType);
                            break;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught here. Other exceptions reach the catch inside the
            // calling thread's run method.
            e.printStackTrace();
        }
    }

    private void onHandleData4Shutdown(String jsonData) {
        try {
            // Fills poShutdown, which the shutdown paths read instead of adWholeData.
            poShutdown = BBADDataParser.parse(jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onHandleListingData4Shutdown(int adType, String jsonData) {
        try {
            // Selects entries the same way as onHandleListingData. When every install-checked app
            // is installed, nothing is requested and nothing is cleared.
            listingShutdown = BBADDataParser.parseListingShutdown(jsonData);
            if (listingShutdown != null && listingShutdown.size() > 0) {
                // 获取1次广告
                for (int i = 0; i < listingShutdown.size(); i++) {
                    int id = listingShutdown.get(i).getId();
                    int checkInstall = listingShutdown.get(i).getCheckInstall();
                    String appKey = listingShutdown.get(i).getAppKey();
                    if (checkInstall != 1) {
                        requestAD4Shutdown(adType, id);
                        break;
                    } else {
                        boolean installed = BBApplication.getInstance().hasAppInstalled(activity, appKey);
                        if (!installed) {
                            requestAD4Shutdown(adType, id);
                            break;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String getResolution() {
        // Reports the size as width, "x", height from PluginJalnorenAd's static values; for
        // example, 1280 and 720 give "1280x720".
        return PluginJalnorenAd.RESOLUTION_WIDTH + "x" + PluginJalnorenAd.RESOLUTION_HEIGHT;
    }

    private String getMacAddress() {
        return BBApplication.getInstance().getDeviceMacAddress(activity);
    }

    // ===============================================================================
    // 一些属性
    // ===============================================================================
    private String getRequestUrlForAd() {
        return "http://" + getAdHost() + "//api.php?s=/Ad/get_ad_detail/flag/1.html";
    }

    private String getRequestUrlForAdListing() {
        return "http://" + getAdHost() + "//api.php?s=/Ad/get_key_list/flag/1.html";
    }

    /** The ad server's host: the manifest's AD_SERVER_HOST setting, ad.adservice.example by default. */
    private String getAdHost() {
        return ManifestUtil.getApplicationMetaData(activity).getString("AD_SERVER_HOST", "ad.adservice.example");
    }

    private String getAppKey() {
        String appKey = "";
        if (activity != null) {
            appKey = BBApplication.getInstance().getAppKey(activity);
        }
        appKey = BBApplication.getInstance().getAppKey(activity);
        return appKey;
    }

    private int getPlatform() {
        return 2;
    }

    private String getVersion() {
        return BBApplication.getInstance().getAppVersion(activity);
    }

    private String getLanguage() {
        String result = "";
        try {
            // Calls PlatformSystem's static getLanguage by reflection. Any exception is logged and
            // the empty string is returned.
            result = (String) ReflectUtil.invokeStaticMethod(
                    "com.jalnoren.bbmodule.system.jni.PlatformSystem", "getLanguage");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private int getLanguageInt() {
        // Unlisted codes map to 3, and so does the empty string from a failed lookup. For example,
        // "zh" gives 1, "fr" gives 6 and "es" gives 11.
        int result = 3;
        String language = getLanguage();
        if ("zh".equals(language)) {
            result = 1;
        } else if ("zht".equals(language)) {
            result = 2;
        } else if ("de".equals(language)) {
            result = 4;
        } else if ("zht".equals(language)) {
            result = 5;
        } else if ("fr".equals(language)) {
            result = 6;
        } else if ("ru".equals(language)) {
            result = 7;
        } else if ("ko".equals(language)) {
            result = 8;
        } else if ("ar".equals(language)) {
            result = 9;
        } else if ("pt".equals(language)) {
            result = 10;
        } else if ("es".equals(language)) {
            result = 11;
        }

        return result;
    }

    private String getChannel() {
        return "A001";
    }

    private int getModel() {
        // The same model code goes into every listing request and into the device part of each
        // upload.
        return 1;
    }

    private boolean isInKeyChain(String adID, int adType) {
        boolean result = false;
        String res = "";
        // The key has the form "B_ads_t" + type + "_" + adID, so type 8 with id "42" gives
        // "B_ads_t8_42".
        String key = "B_ads_t" + adType + "_" + adID;
        try {

            res = (String) ReflectUtil.invokeStaticMethod(
                    "com.jalnoren.bbmodule.system.jni.PlatformSystem", "getKeyChain", new Object[]{key});

        } catch (Exception e) {
            e.printStackTrace();
        }
        // True only when the stored value, once trimmed, is exactly "1". A reflection failure
        // leaves res empty and gives false.
        if (res == null || "".equals(res) || !"1".equals(res.trim())) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    private void setKeyChain(String adID, int adType) {
        String key = "B_ads_t" + adType + "_" + adID;
        // Stores "1" under the same key format that isInKeyChain reads, so a later isInKeyChain
        // call for this id and type returns true.
        String value = "1";
        try {

            ReflectUtil.invokeStaticMethod("com.jalnoren.bbmodule.system.jni.PlatformSystem", "setKeyChain",
                    new Object[]{key, value});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isAppInstalled(String app_key) {
        return BBApplication.getInstance().isAppInstalled(app_key);
    }

    private boolean isAdIterateCompleted(int currentIndex, ArrayList<BBADUnitData> tops,
                                         ArrayList<BBADUnitData> randoms) {
        boolean result = false;
        // Iteration is complete once the index has passed every top entry and no random entries
        // remain. Two tops with index 2 and an empty random list give true, while a single random
        // entry keeps the result false.
        if (currentIndex >= tops.size() && randoms.size() == 0) {
            result = true;
        }
        return result;
    }

    // ==========================================
    // 视频广告
    // ==========================================
    /** 视频广告为了在Activity中进行调用，特单独列出 */
    public BBADUnitData getNextADDataVideo() {
        // Updates unitDataCurrent, so later handleDataVideo records and getUnitDataCurrent refer
        // to this unit. The result is null when no video data is loaded.
        unitDataCurrent = getCurrentADDataVideo();
        return unitDataCurrent;
    }

    public void playNextADDataVideo(BBADUnitData unit) {
        // Does nothing until registerVideoAdActivity has stored an activity. Once one is stored,
        // the unit must not be null.
        if (mVideoAdActivity != null) {
            mVideoAdActivity.getBBAdView().setAdID(unit.getAdID());
            mVideoAdActivity.getBBAdView().setUrl(unit.getDetailUrl());
        }
    }

    /** 根据具体的广告类型来获取具体的当前需要显示的广告数据对象 */
    private BBADUnitData getCurrentADData(int adType) {
        // Every non-shutdown branch overwrites the shared unitDataCurrent, even when the lookup
        // returns null. getADData(INFIX), for example, leaves it null for later handleData calls.
        // Shutdown writes its own field and leaves unitDataCurrent alone. An unknown type changes
        // neither field and returns unitDataCurrent as it was.
        switch (adType) {
            case AdType.STARTUP:
                // 开屏广告
                unitDataCurrent = getCurrentADDataStartup();
                break;
            case AdType.SHUTDOWN:
                // 退屏广告
                unitDataCurrentShutdown = getCurrentADDataShutdown();
                break;
            case AdType.INFIX:
                // 插屏广告
                unitDataCurrent = getCurrentADDataInfix();
                break;
            case AdType.INSIDE_1:
                // 游戏内广告1
                unitDataCurrent = getCurrentADDataInside1();
                break;
            case AdType.INSIDE_2:
                // 游戏内广告2
                unitDataCurrent = getCurrentADDataInside2();
                break;
            case AdType.INSIDE_3:
                // 游戏内广告3
                unitDataCurrent = getCurrentADDataInside3();
                break;
            case AdType.BANNER:
                // 游戏内Banner
                unitDataCurrent = getCurrentADDataBanner();
                break;
            case AdType.VIDEO:
                // 游戏内视频
                unitDataCurrent = getCurrentADDataVideo();
                break;
            case AdType.TRANSITION:
                // 过场广告
                unitDataCurrent = getCurrentADDataTransition();
                break;
            case AdType.PAUSE:
                // 游戏内暂停广告
                unitDataCurrent = getCurrentADDataPause();
                break;
            case AdType.PUSH:
                // 消息推送广告
                unitDataCurrent = getCurrentADDataPush();
                break;
        }
        // 退屏广告
        return adType == AdType.SHUTDOWN ? unitDataCurrentShutdown : unitDataCurrent;
    }

    private BBADUnitData getCurrentADDataStartup() {
        BBADUnitData result = null;
        BBADGroupData po = null;
        // The startup group comes from adWholeData. With no data loaded, the result stays null.
        if (adWholeData != null) {
            po = adWholeData.getStartup();
        }
        if (po != null && po.getData() != null && po.getData().size() > 0) {
            // The split into top and random lists runs only while both lists are empty. It
            // therefore happens on the first call that finds data, and later calls reuse those
            // lists even after adWholeData has been replaced.
            if (startupTops.size() == 0 && startupRandoms.size() == 0) {
                for (int i = 0; i < po.getData().size(); i++) {
                    BBADUnitData u = po.getData().get(i);
                    // isTop() returning 1 marks a top entry, and any other value sends the unit to
                    // the random list.
                    if (u.isTop() == 1) {
                        startupTops.add(u);
                    } else {
                        startupRandoms.add(u);
                    }
                }
            }
            /** 获取top列表中的广告 */
            result = getCurrentTopsAdStartup();
            // getCurrentTopsAdStartup always returns null. The result is therefore the first
            // random entry, or null when every entry is a top.
            if (result == null) {
                /** 获取random列表中的广告 */
                result = getCurrentRandomsAdStartup();
            }
        }
        return result;
    }

    private BBADUnitData getCurrentADDataShutdown() {
        BBADUnitData result = null;
        BBADGroupData po = null;
        // The shutdown ad comes from poShutdown, which the shutdown listing path fills, not from
        // adWholeData.
        if (poShutdown != null) {
            po = poShutdown.getShutdown();
        }
        if (po != null && po.getData() != null && po.getData().size() > 0) {
            // Performs the same one-time split as startup, into the shutdown lists.
            if (shutdownTops.size() == 0 && shutdownRandoms.size() == 0) {
                for (int i = 0; i < po.getData().size(); i++) {
                    BBADUnitData u = po.getData().get(i);
                    if (u.isTop() == 1) {
                        shutdownTops.add(u);
                    } else {
                        shutdownRandoms.add(u);
                    }
                }
            }
            /** 获取top列表中的广告 */
            result = getCurrentTopsAdShutdown();
            if (result == null) {
                /** 获取random列表中的广告 */
                result = getCurrentRandomsAdShutdown();
            }
        }
        return result;
    }

    private BBADUnitData getCurrentADDataInfix() {
        return null;
    }

    private BBADUnitData getCurrentADDataInside1() {
        BBADUnitData result = null;
        BBADGroupData po = null;
        if (adWholeData != null) {
            po = adWholeData.getInside1();
        }
        // Applies the same one-time top/random split and first-random pick as startup, using the
        // INSIDE_1 group.
        if (po != null && po.getData() != null && po.getData().size() > 0) {
            if (inside1Tops.size() == 0 && inside1Randoms.size() == 0) {
                for (int i = 0; i < po.getData().size(); i++) {
                    BBADUnitData u = po.getData().get(i);
                    if (u.isTop() == 1) {
                        inside1Tops.add(u);
                    } else {
                        inside1Randoms.add(u);
                    }
                }
            }
            /** 获取top列表中的广告 */
            result = getCurrentTopsAdInside1();
            if (result == null) {
                /** 获取random列表中的广告 */
                result = getCurrentRandomsAdInside1();
            }
        }
        return result;
    }

    private BBADUnitData getCurrentADDataInside2() {
        return null;
    }

    private BBADUnitData getCurrentADDataInside3() {
        return null;
    }

    private BBADUnitData getCurrentADDataBanner() {
        return null;
    }

    private BBADUnitData getCurrentADDataVideo() {
        BBADUnitData result = null;
        BBADGroupData po = null;
        if (adWholeData != null) {
            po = adWholeData.getVideo();
        }
        // Uses the same rule for video. playADVideo and getNextADDataVideo both call this, and
        // with data present they get the same first random entry.
        if (po != null && po.getData() != null && po.getData().size() > 0) {
            if (videoTops.size() == 0 && videoRandoms.size() == 0) {
                for (int i = 0; i < po.getData().size(); i++) {
                    BBADUnitData u = po.getData().get(i);
                    if (u.isTop() == 1) {
                        videoTops.add(u);
                    } else {
                        videoRandoms.add(u);
                    }
                }
            }
            /** 获取top列表中的广告 */
            result = getCurrentTopsAdVideo();
            if (result == null) {
                /** 获取random列表中的广告 */
                result = getCurrentRandomsAdVideo();
            }
        }
        return result;
    }

    private BBADUnitData getCurrentADDataTransition() {
        return null;
    }

    private BBADUnitData getCurrentADDataPause() {
        return null;
    }

    private BBADUnitData getCurrentADDataPush() {
        return null;
    }

    private BBADUnitData getCurrentTopsAdStartup() {
        return null;
    }

    private BBADUnitData getCurrentTopsAdShutdown() {
        return null;
    }

    private BBADUnitData getCurrentTopsAdInside1() {
        return null;
    }

    private BBADUnitData getCurrentTopsAdVideo() {
        return null;
    }

    private BBADUnitData getCurrentRandomsAdStartup() {
        BBADUnitData result = null;
        // Takes index 0 with no weighting and no removal, so repeated calls return the same unit.
        if (startupRandoms != null && startupRandoms.size() > 0) {
            result = startupRandoms.get(0);
        }
        return result;
    }

    private BBADUnitData getCurrentRandomsAdShutdown() {
        BBADUnitData result = null;
        // Picks the shutdown unit the same way, always the first random entry.
        if (shutdownRandoms != null && shutdownRandoms.size() > 0) {
            result = shutdownRandoms.get(0);
        }
        return result;
    }

    private BBADUnitData getCurrentRandomsAdInside1() {
        BBADUnitData result = null;
        if (inside1Randoms != null && inside1Randoms.size() > 0) {
            result = inside1Randoms.get(0);
        }
        return result;
    }

    private BBADUnitData getCurrentRandomsAdVideo() {
        BBADUnitData result = null;
        if (videoRandoms != null && videoRandoms.size() > 0) {
            result = videoRandoms.get(0);
        }
        return result;
    }

    // ==========================================
    // Api调用
    // ==========================================

    /** 视频封装父Activity */
    public void apiPlayVideo(BBADUnitData data) {
        // The game activity is placed in VideoAdActivity's static field before dispatch, on both
        // the own and the third-party path.
        VideoAdActivity.gameActivity = this.activity;
        // A unit whose name is found in the supported video network string takes the third-party
        // path, which has an empty body. Any other name starts VideoAdActivity.
        if (isJalnorenAD(data, AdType.VIDEO)) {
            // 调用自有视频
            apiPlayVideoJalnoren(data);
        } else {
            // 调用第三方视频
            apiPlayVideoThird(data);
        }

    }

    private boolean isJalnorenAD(BBADUnitData unitData, int adType) {
        boolean result = false;
        // A null name makes String.contains throw NullPointerException.
        String network = unitData.getName();
        // Only VIDEO is classified. For any other type the result stays false.
        switch (adType) {
            case AdType.VIDEO:
                String networkVideo = supportedThird.get("video");
                // This is a substring test. A name that forms part of the listed network string
                // counts as third-party, and so does the empty string.
                if (networkVideo.contains(network)) {
                    result = false;
                } else {
                    result = true;
                }
                break;
        }
        return result;
    }

    /** 调用自身的视频广告 */
    private void apiPlayVideoJalnoren(BBADUnitData data) {
        // The unit is recorded as current so that video event records built later carry this ad's
        // ids.
        unitDataCurrent = data;
        Intent intent = new Intent(activity, VideoAdActivity.class);
        Bundle bundle = new Bundle();
        // The extras carry the ad id under "adid" and the detail URL under "detailurl". Renaming
        // either key changes what the started activity receives.
        bundle.putString("adid", data.getAdID());
        bundle.putString("detailurl", data.getDetailUrl());
        intent.putExtras(bundle);
        // Requires startUp to have stored an activity, since both the Intent and the launch use
        // it.
        activity.startActivity(intent);
    }

    /** 第三方视频广告，当前为空实现 */
    private void apiPlayVideoThird(BBADUnitData data) {
    }

    // ===============================================================================
    // 业务部分（非广告系统的开放方法）
    // ===============================================================================
    public BBADUnitData getUnitDataCurrent() {
        return unitDataCurrent;
    }

    public void recordDataADForAlive() {
    }

    // ================================================================
    // 以下是处理所有的数据处理
    // ===============================================================================

    /** 活跃广告数据添加类型 */
    public ArrayList<String> getAliveDataAd() throws Exception {
        // Returns the records for apps that are now installed and leaves the rest in the alive
        // file for a later call. Without an alive file the list is empty.
        ArrayList<String> result = new ArrayList<String>();
        if (this.isAliveAdFileExists()) {
            // 1.取出本地广告
            ArrayList<String> adResult = validAliveAdFile();
            // 2.广告转存之后，清除本地广告
            cleanAliveAdFile();
            // 3.组织数据并添加
            if (adResult != null && adResult.size() > 0) {
                for (int i = 0; i < adResult.size(); i++) {
                    String p = adResult.get(i);
                    // m.getString throws JSONException when appkey is missing. That exception
                    // leaves this method after the alive file has already been emptied.
                    JSONObject m = new JSONObject(p);
                    String appKey = m.getString("appkey");
                    if (!BBApplication.getInstance().hasAppInstalled(activity, appKey)) {
                        // Records for apps that are not installed are written back to the alive
                        // file, encoded again, so a later call checks them again.
                        writeAliveAdFile(p);
                        continue;
                    } else {
                        // Marks the install by text replacement. It only matches the exact
                        // spelling "is_install":"0" with no spaces, and a record already showing 1
                        // passes through unchanged.
                        p = p.replace("\"is_install\":\"0\"", "\"is_install\":\"1\"");
                        result.add(p);
                        continue;
                    }
                }
            }
        }
        return result;
    }

    /** 根据类型来处理广告信息 */
    public void handleDataADfromType(int type, long totaltime, long currenttime, long clicktime,
                                     boolean isCompleted, boolean isclick, boolean isview) {
        // Unknown types do nothing. INFIX, BANNER, TRANSITION, PAUSE and PUSH reach handlers with
        // empty bodies, so no record is stored for them.
        switch (type) {
            case AdType.STARTUP:
                handleDataStartup(totaltime, currenttime, clicktime, isCompleted, isclick, isview);
                break;
            case AdType.SHUTDOWN:
                handleDataShutdown(totaltime, currenttime, clicktime, isCompleted, isclick, isview);
                break;
            case AdType.INFIX:
                handleDataInfix(totaltime, currenttime, clicktime, isCompleted, isclick, isview);
                break;
            case AdType.INSIDE_1:
                handleDataInside1(totaltime, currenttime, clicktime, isCompleted, isclick, isview);
                break;
            case AdType.INSIDE_2:
                handleDataInside2(totaltime, currenttime, clicktime, isCompleted, isclick, isview);
                break;
            case AdType.INSIDE_3:
                handleDataInside3(totaltime, currenttime, clicktime, isCompleted, isclick, isview);
                break;
            case AdType.BANNER:
                handleDataBanner(totaltime, currenttime, clicktime, isCompleted, isclick, isview);
                break;
            case AdType.VIDEO:
                handleDataVideo(totaltime, currenttime, clicktime, isCompleted, isclick, isview);
                break;
            case AdType.TRANSITION:
                handleDataTransition(totaltime, currenttime, clicktime, isCompleted, isclick, isview);
                break;
            case AdType.PAUSE:
                handleDataPause(totaltime, currenttime, clicktime, isCompleted, isclick, isview);
                break;
            case AdType.PUSH:
                handleDataPush(totaltime, currenttime, clicktime, isCompleted, isclick, isview);
                break;
        }
    }

    private void handleDataPush(long totaltime, long currenttime, long clicktime,
                                boolean isCompleted, boolean isclick, boolean isview) {

    }

    private void handleDataPause(long totaltime, long currenttime, long clicktime,
                                 boolean isCompleted, boolean isclick, boolean isview) {

    }

    private void handleDataTransition(long totaltime, long currenttime, long clicktime,
                                      boolean isCompleted, boolean isclick, boolean isview) {

    }

    private void handleDataBanner(long totaltime, long currenttime, long clicktime,
                                  boolean isCompleted, boolean isclick, boolean isview) {

    }

    /**
     * This handler is public, unlike the other per-type handlers. The record uses unitDataCurrent,
     * so whichever unit getNextADDataVideo, apiPlayVideoJalnoren or any getCurrentADData call set
     * last is the one recorded.
     */
    public void handleDataVideo(long totaltime, long currenttime, long clicktime,
                                boolean isCompleted, boolean isclick, boolean isview) {
        // 构建广告数据
        HashMap<String, String> ad = buildUploadAdData(AdType.VIDEO, unitDataCurrent, totaltime, currenttime, clicktime,
                isCompleted, isclick, isview);
        // 序列化存储广告
        serializeAd(AdType.VIDEO, ad);
        // 序列化到活跃文件
        serializeAliveAd(AdType.VIDEO, ad);
    }

    /**
     * As in every storing handler, the same record is appended to both the ad file and the alive
     * file.
     */
    private void handleDataInside3(long totaltime, long currenttime, long clicktime,
                                   boolean isCompleted, boolean isclick, boolean isview) {
        // 构建广告数据
        HashMap<String, String> ad = buildUploadAdData(AdType.INSIDE_3, unitDataCurrent, totaltime, currenttime,
                clicktime, isCompleted, isclick, isview);
        // 序列化存储广告
        serializeAd(AdType.INSIDE_3, ad);// 存储文件
        // 序列化到活跃文件
        serializeAliveAd(AdType.INSIDE_3, ad);
    }

    private void handleDataInside2(long totaltime, long currenttime, long clicktime,
                                   boolean isCompleted, boolean isclick, boolean isview) {
        // 构建广告数据
        HashMap<String, String> ad = buildUploadAdData(AdType.INSIDE_2, unitDataCurrent, totaltime, currenttime,
                clicktime, isCompleted, isclick, isview);
        // 序列化存储广告
        serializeAd(AdType.INSIDE_2, ad);// 存储文件
        // 序列化到活跃文件
        serializeAliveAd(AdType.INSIDE_2, ad);
    }

    private void handleDataInside1(long totaltime, long currenttime, long clicktime,
                                   boolean isCompleted, boolean isclick, boolean isview) {
        // 构建广告数据
        HashMap<String, String> ad = buildUploadAdData(AdType.INSIDE_1, unitDataCurrent, totaltime, currenttime,
                clicktime, isCompleted, isclick, isview);
        // 序列化存储广告
        serializeAd(AdType.INSIDE_1, ad);// 存储文件
        // 序列化到活跃文件
        serializeAliveAd(AdType.INSIDE_1, ad);
    }

    private void handleDataInfix(long totaltime, long currenttime, long clicktime,
                                 boolean isCompleted, boolean isclick, boolean isview) {

    }

    /**
     * Uses unitDataCurrentShutdown, the unit chosen by getADData(SHUTDOWN), instead of the shared
     * current unit.
     */
    private void handleDataShutdown(long totaltime, long currenttime, long clicktime,
                                    boolean isCompleted, boolean isclick, boolean isview) {
        // 构建广告数据
        HashMap<String, String> ad = buildUploadAdData(AdType.SHUTDOWN, unitDataCurrentShutdown, totaltime, currenttime,
                clicktime, isCompleted, isclick, isview);
        // 序列化存储广告
        serializeAd(AdType.SHUTDOWN, ad);// 存储文件
        // 序列化到活跃文件
        serializeAliveAd(AdType.SHUTDOWN, ad);
    }

    /**
     * Records whatever unitDataCurrent holds at call time. If getADData(STARTUP) has not picked a
     * unit, ad_id, data_id and appkey are stored empty.
     */
    private void handleDataStartup(long totaltime, long currenttime, long clicktime,
                                   boolean isCompleted, boolean isclick, boolean isview) {
        // 构建广告数据
        HashMap<String, String> ad = buildUploadAdData(AdType.STARTUP, unitDataCurrent, totaltime, currenttime,
                clicktime, isCompleted, isclick, isview);
        // 序列化存储广告
        serializeAd(AdType.STARTUP, ad);// 存储文件
        // 序列化到活跃文件
        serializeAliveAd(AdType.STARTUP, ad);
    }

    /** 构建上传的Json对象 */
    private HashMap<String, String> buildUploadAdData(int type, BBADUnitData data, long totaltime,
                                                      long currenttime, long clicktime, boolean isCompleted, boolean isclick, boolean isview) {
        // All values are strings. When data is null, the three id fields stay empty rather than
        // failing.
        HashMap<String, String> result = new HashMap<String, String>();

        // 准备参数
        String adID = "";
        if (data != null) {
            adID = data.getAdID();
        }
        String data_id = "";
        if (data != null) {
            data_id = data.getId();
        }
        String appKey = "";
        if (data != null) {
            appKey = data.getAppKey();
        }
        // A click replaces the passed time with the current wall-clock milliseconds. A view keeps
        // the passed value, which adStatic sets to 0.
        long clicktimeTemp = clicktime;
        if (isclick) {
            clicktimeTemp = System.currentTimeMillis();
        }
        int isCompletedInt = 0;
        if (isCompleted) {
            isCompletedInt = 1;
        }
        int isclickInt = 0;
        if (isclick) {
            isclickInt = 1;
        }
        int isViewInt = 0;
        if (isview) {
            isViewInt = 1;
        }
        // This is always 0 here. getAliveDataAd later changes it to 1 in the upload copy when the
        // app is found installed.
        int isInstallInt = 0;
        // 组织存储用的广告Data
        result.put("ad_id", adID);
        result.put("appkey", appKey);
        // Milliseconds become whole seconds by integer division, so 15,900 ms gives "15".
        result.put("totaltime", (totaltime / 1000) + "");
        result.put("elapsedtime", (currenttime / 1000) + "");
        // The key is spelled requsettime. It carries the static requestTime, the arrival time of
        // the last non-shutdown response, which is 0 until any response has arrived.
        result.put("requsettime", requestTime + "");
        result.put("is_click", isclickInt + "");
        result.put("is_view", isViewInt + "");
        result.put("is_install", isInstallInt + "");
        result.put("is_completed", isCompletedInt + "");
        result.put("clicktime", clicktimeTemp + "");
        result.put("ad_type", type + "");
        result.put("data_id", data_id);

        return result;
    }

    // ================================================================
    // 下面的序列化与反序列化的服务
    // ================================================================

    /** 本次广告序列化存储 */
    private void serializeAd(int type, HashMap<String, String> data) {
        try {
            // An existing file is read and checked first. If any line fails to decode to valid
            // JSON, validAdFile deletes the file, the next check recreates it empty, and the new
            // record starts a fresh file.
            if (isAdFileExists()) {
                validAdFile();
            }
            if (!isAdFileExists()) {
                createAdFile();
            }
            // The map becomes one JSON line through BBJsonUtil.hashMapToJson, which writeAdFile
            // then encodes and appends.
            String d = toJSON(data);

            writeAdFile(d);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 本次生命周期信息序列化存储 */
    private void serializeAliveAd(int type, HashMap<String, String> data) {
        // Follows the same check, create and append sequence as serializeAd, on the alive file.
        try {
            if (isAliveAdFileExists()) {
                validAliveAdFile();
            }
            if (!isAliveAdFileExists()) {
                createAliveAdFile();
            }
            String d = toJSON(data);
            writeAliveAdFile(d);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /** 查看广告文件是否存在 */
    private boolean isAdFileExists() throws IOException {
        String fileName = getAdFileName();
        return BBFileUtil.checkFileInSdcardDir(activity, fileName);
    }

    /** 查看广告活跃文件是否存在 */
    private boolean isAliveAdFileExists() throws IOException {
        String fileName = getAliveAdFileName();
        return BBFileUtil.checkFileInSdcardDir(activity, fileName);
    }

    /** 读取广告文件的缓存数据 */
    private ArrayList<String> validAdFile() throws IOException {
        // Returns the decoded JSON lines. It returns null when the file is missing, and null after
        // deleting the file when any line fails the JSON check. An exception while reading is
        // logged, and the lines gathered so far are returned.
        boolean isSDOK = true;
        ArrayList<String> result = new ArrayList<String>();
        if (isAdFileExists()) {
            String adfilepath = getAdFilePath();
            File adfile = new File(adfilepath);
            try {
                List<String> lines = BBFileUtil.readLines(adfile, "utf-8");
                if (lines != null && lines.size() > 0) {
                    for (int i = 0; i < lines.size(); i++) {
                        String line = lines.get(i);
                        // Reverses writeAdFile: decode, then turn each '+' back into '_'.
                        // "data_id" is stored as the encoding of "data+id" and comes back as
                        // "data_id"; a '+' that was in the original text also comes back as '_'.
                        line = BBCodeC.decodeBase64(line);
                        line = line.replace("+", "_");
                        boolean isGood = BBJsonUtil.check(line);
                        if (!isGood) {
                            // One bad line ends the scan and causes the whole file to be deleted,
                            // lines already read included.
                            isSDOK = false;
                            break;
                        } else {
                            result.add(line);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!isSDOK) {
                removeAdFile();
                result = null;
            }
        } else {
            result = null;
        }
        return result;
    }

    /** 读取广告活跃文件的缓存数据 */
    private ArrayList<String> validAliveAdFile() throws IOException {
        // Applies the same rules as validAdFile to the alive file, which removeAliveAdFile deletes
        // when a line is bad.
        boolean isSDOK = true;
        ArrayList<String> result = new ArrayList<String>();
        if (isAliveAdFileExists()) {
            String adfilepath = getAliveAdFilePath();
            File adfile = new File(adfilepath);
            try {
                List<String> lines = BBFileUtil.readLines(adfile, "utf-8");
                if (lines != null && lines.size() > 0) {
                    for (int i = 0; i < lines.size(); i++) {
                        String line = lines.get(i);
                        line = BBCodeC.decodeBase64(line);
                        line = line.replace("+", "_");
                        boolean isGood = BBJsonUtil.check(line);
                        if (!isGood) {
                            isSDOK = false;
                            break;
                        } else {
                            result.add(line);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!isSDOK) {
                removeAliveAdFile();
                result = null;
            }
        } else {
            result = null;
        }
        return result;
    }

    /** 创建广告文件 */
    private void createAdFile() {
        try {
            BBFileUtil.createFileToSdcardDir(activity, getAdFileName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 创建广告活跃文件 */
    private void createAliveAdFile() {
        try {
            BBFileUtil.createFileToSdcardDir(activity, getAliveAdFileName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 删除广告文件 */
    private void removeAdFile() {
        // Builds the same path as getAdFilePath, the storage root followed by the file name.
        BBFileUtil.deleteFile(SDCardUtil.getSDPATH() + getAdFileName());
    }

    /** 删除广告活跃文件 */
    private void removeAliveAdFile() {
        BBFileUtil.deleteFile(SDCardUtil.getSDPATH() + getAliveAdFileName());
    }

    /** 保持广告文件名 */
    private String getAdFileName() {
        // Both file names are relative to the storage root given by SDCardUtil.getSDPATH(), and
        // both files sit in the same folder.
        return "com.ralbetec.jalnoren/b_a";
    }

    /** 保持广告活跃文件名 */
    private String getAliveAdFileName() {
        return "com.ralbetec.jalnoren/b_al";
    }

    /** 写入广告文件 */
    private void writeAdFile(String data) {
        // Swaps '_' for '+' before encoding, the reverse of the read side. Newlines in the encoded
        // text are then stripped so each record stays one line, which the line-based reader
        // depends on.
        String encode = BBCodeC.encodeBase64(data.replace("_", "+"));
        String adfilepath = getAdFilePath();
        encode = StringUtils.replace(encode.trim(), "\n", "");
        File adfile = new File(adfilepath);
        try {
            // Appends by rewriting the whole file: all lines are read, the new one is added, and
            // the full list is written back.
            List<String> lines = BBFileUtil.readLines(adfile, "utf-8");
            lines.add(encode);
            BBFileUtil.writeLines(adfile, "utf-8", lines);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 测试SD卡读取情况的文件 */
    private void writeTestAdFile(String filename, String data) {
        // Creates the named file in the same folder as the ad files and replaces its contents with
        // a single line, written without encoding.
        try {
            // 参数
            String adfilepath = SDCardUtil.getSDPATH() + "com.ralbetec.jalnoren/" + filename;
            BBFileUtil.createFileToSdcardDir(activity, "com.ralbetec.jalnoren/" + filename);
            data = StringUtils.replace(data.trim(), "\n", "");
            // 写入
            File adfile = new File(adfilepath);
            List<String> lines = BBFileUtil.readLines(adfile, "utf-8");
            lines.clear();
            lines.add(data);
            BBFileUtil.writeLines(adfile, "utf-8", lines);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 写入广告活跃文件 */
    private void writeAliveAdFile(String data) {
        // Uses the same encoding and append-by-rewrite as writeAdFile, on the alive file.
        String encode = BBCodeC.encodeBase64(data.replace("_", "+"));
        String adfilepath = getAliveAdFilePath();
        encode = StringUtils.replace(encode.trim(), "\n", "");
        File adfile = new File(adfilepath);
        try {
            List<String> lines = BBFileUtil.readLines(adfile, "utf-8");
            lines.add(encode);
            BBFileUtil.writeLines(adfile, "utf-8", lines);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 清除广告活跃文件 */
    private void cleanAliveAdFile() {
        String adfilepath = getAliveAdFilePath();
        File adfile = new File(adfilepath);
        try {
            // Empties the alive file by writing an empty string to it instead of deleting it.
            BBFileUtil.writeStringToFile(adfile, "");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 广告的路径 */
    private String getAdFilePath() {
        return SDCardUtil.getSDPATH() + getAdFileName();
    }

    /** 广告的路径 */
    private String getAliveAdFilePath() {
        return SDCardUtil.getSDPATH() + getAliveAdFileName();
    }

    /** 将数据转为Json */
    private String toJSON(HashMap<String, String> data) {
        return BBJsonUtil.hashMapToJson(data);
    }

    private void uploadData() throws Exception {
        // 1.判断上传间隔
        String keystr = "bb_a_p_t";
        // The last upload time lives in the platform keychain under bb_a_p_t and is read through
        // reflection.
        String result = (String) ReflectUtil.invokeStaticMethod(
                "com.jalnoren.bbmodule.system.jni.PlatformSystem", "getKeyChain", new Object[]{keystr});
        // An empty value counts as 0, so the first run uploads whatever is stored.
        if (result != null && "".equals(result)) {
            result = "0";
        }
        // A null or non-numeric value makes Long.parseLong throw, and the exception propagates out
        // through startUp.
        long last = Long.parseLong(result);
        // Example: last 1,000,000 and cur 44,300,000 differ by 43,300,000, which is above the
        // 43,200,000 ms limit, so an upload is prepared.
        long cur = System.currentTimeMillis();
        // （12 * 60 * 60 * 1000）时间间隔为12小时
        if (cur - last > (12 * 60 * 60 * 1000)) {
            // 2.存数据(data+alive)
            ArrayList<String> data = validAdFile();
            // getAliveDataAd empties the alive file and writes back only the records for apps that
            // are not installed. From here on, the installed-app records exist only in this list
            // and the request body.
            ArrayList<String> aldata = getAliveDataAd();
            if (data == null) {
                data = new ArrayList<String>();
            }
            if (aldata != null) {
                data.addAll(aldata);
            }
            // With nothing to send, the method returns before storing a new upload time, so the
            // next startUp checks again.
            if (data.size() == 0) {
                return;
            }
            // 接口数据组织：
            // device_message (String):{resolution:'',mac:'',model:'',version:'',vendor:''}
            // game_message (String):{lang:'',channel:'',app_key:'',version:''}
            // ad_data (String):[广告记录Json,...]
            HashMap<String, Object> dict = new HashMap<String, Object>();
            HashMap<String, String> deviceMessage = new HashMap<String, String>();
            HashMap<String, String> gameMessage = new HashMap<String, String>();
            deviceMessage.put("resolution", getResolution());
            // The device part carries resolution, MAC address, model code, OS version and vendor.
            // The game part carries the language code, channel, app key and app version.
            deviceMessage.put("mac", BBApplication.getInstance().getDeviceMacAddress(activity));
            deviceMessage.put("model", getModel() + "");
            deviceMessage.put("version", BBApplication.getInstance().getDeviceOperationVersion());
            deviceMessage.put("vendor", BBApplication.getInstance().getDeviceVendor());
            gameMessage.put("lang", getLanguageInt() + "");
            // The channel here comes from BBApplication, while listing requests send the fixed
            // value from getChannel.
            gameMessage.put("channel", BBApplication.getInstance().getAppChannel());
            gameMessage.put("app_key", BBApplication.getInstance().getAppKey(activity));
            gameMessage.put("version", BBApplication.getInstance().getAppVersion(activity));
            dict.put("device_message", deviceMessage);
            dict.put("game_message", gameMessage);
            dict.put("ad_data", data);
            // 3.上传数据
            String requestURL = "http://" + getAdHost() + "/api.php?s=/Ad/senddata/flag/1.html";
            // The dict holds two maps and one list. handleUploadDataToParams casts them back by
            // key, so the three keys and their value types must stay matched.
            String uploadData = handleUploadDataToParams(dict);
            // the upload thread removes the ad file once the server took the data
            postUploadData(requestURL, uploadData);
            // The new upload time is stored right after the upload thread starts, without waiting
            // for its response. The next 12-hour window therefore begins whatever the upload's
            // outcome.
            ReflectUtil.invokeStaticMethod("com.jalnoren.bbmodule.system.jni.PlatformSystem", "setKeyChain",
                    new Object[]{keystr, cur + ""});
        }

    }

    /** 处理上传的参数 */
    private String handleUploadDataToParams(HashMap<String, Object> dict) {
        // Builds the JSON body by hand. The two maps are serialized, the ad records, which are
        // already JSON strings, are joined into an array, and all three are inserted unquoted as
        // raw JSON values.
        String result = "";
        if (dict != null && dict.size() > 0) {
            HashMap<String, String> deviceMessage = (HashMap<String, String>) dict.get("device_message");
            HashMap<String, String> gameMessage = (HashMap<String, String>) dict.get("game_message");
            ArrayList<String> adData = (ArrayList<String>) dict.get("ad_data");
            String deviceJson = BBJsonUtil.hashMapToJson(deviceMessage);
            String gameJson = BBJsonUtil.hashMapToJson(gameMessage);
            String adDataJson = "[";
            if (adData != null && adData.size() > 0) {
                for (String ad : adData) {
                    adDataJson += ad + ",";
                }
                // Trims the trailing comma. Records "{a}" and "{b}" give "[{a},{b}," and become
                // "[{a},{b}]" once the bracket is added; an empty list stays "[" here and becomes
                // "[]".
                adDataJson = adDataJson.substring(0, adDataJson.lastIndexOf(","));
            }
            adDataJson += "]";
            HashMap<String, String> dict_new = new HashMap<String, String>();
            dict_new.put("device_message", deviceJson);
            dict_new.put("game_message", gameJson);
            dict_new.put("ad_data", adDataJson);
            result += "{";
            // HashMap iteration order decides the key order in the output, so it need not follow
            // the order of the put calls.
            Iterator<Map.Entry<String, String>> iter = dict_new.entrySet().iterator();
            Map.Entry<String, String> entry = null;
            while (iter.hasNext()) {
                entry = iter.next();
                result += "\"" + entry.getKey() + "\":";
                result += entry.getValue() + ",";
            }
            // Cuts the comma after the last pair. dict_new always has three entries, so a comma is
            // always present.
            result = result.substring(0, result.lastIndexOf(","));
            result += "}";
            return result;
        }
        // A null or empty dict yields the empty string.
        return result;
    }

    /** 提交远程服务器（上传功能） */
    private void postUploadData(final String url, final String data) {
        new Thread(new Runnable() {
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // The whole JSON body travels as one form field named data.
                params.add(new BBNameValuePair("data", data));
                try {
                    String responseText = NetUtil.sendPostRequest(url, params);
                    // The response text is not inspected. Any reply that arrives without an
                    // exception deletes the ad file, and the alive file is left as it is.
                    removeAdFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Holds a form parameter as a fixed name and value, built by the POST helpers in this class
     * and passed to NetUtil.sendPostRequest.
     */
    public class BBNameValuePair implements NameValuePair {

        private String name;
        private String value;

        public BBNameValuePair(String name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getValue() {
            return value;
        }

    }

    // ================================================================
    // 所有广告类型的拥有与否（开始，停止，暂停，继续）
    // ===============================================================================

    /** 是否有广告可播放 */
    private boolean hasADInSide3() {
        // Expects the group object to exist whenever adWholeData is set. Only a null data list
        // counts as having no ad, so an empty list still returns true.
        boolean result = false;
        if (adWholeData != null && adWholeData.getInside3().getData() != null) {
            result = true;
        }
        return result;
    }

    private boolean hasADInSide2() {
        boolean result = false;
        if (adWholeData != null && adWholeData.getInside2().getData() != null) {
            result = true;
        }
        return result;
    }

    private boolean hasADInSide1() {
        boolean result = false;
        if (adWholeData != null && adWholeData.getInside1().getData() != null) {
            result = true;
        }
        return result;
    }

    private boolean hasADInfix() {
        boolean result = false;
        if (adWholeData != null && adWholeData.getInfix().getData() != null) {
            result = true;
        }
        return result;
    }

    private boolean hasADVideo() {
        boolean result = false;
        // Video alone also needs a non-empty list, which matches getCurrentADDataVideo returning
        // null for an empty list.
        if (adWholeData != null && adWholeData.getVideo().getData() != null
                && adWholeData.getVideo().getData().size() > 0) {
            result = true;
        }
        return result;
    }

    private boolean hasADBanner() {
        boolean result = false;
        if (adWholeData != null && adWholeData.getBanner().getData() != null) {
            result = true;
        }
        return result;
    }

    private boolean hasADPush() {
        boolean result = false;
        if (adWholeData != null && adWholeData.getPush().getData() != null) {
            result = true;
        }
        return result;
    }

    private boolean hasADPause() {
        boolean result = false;
        if (adWholeData != null && adWholeData.getPause().getData() != null) {
            result = true;
        }
        return result;
    }

    private boolean hasADTransition() {
        boolean result = false;
        if (adWholeData != null && adWholeData.getTransition().getData() != null) {
            result = true;
        }
        return result;
    }

    private boolean hasADShutdown() {
        boolean result = false;
        // Reads poShutdown, the shutdown data fetched separately, instead of adWholeData.
        if (poShutdown != null && poShutdown.getShutdown().getData() != null) {
            result = true;
        }
        return result;
    }

    private boolean hasADStartup() {
        boolean result = false;
        if (adWholeData != null && adWholeData.getStartup().getData() != null) {
            result = true;
        }
        return result;
    }

    /** 播放广告 */
    private void playADInSide3() {
        // 播放游戏内广告3
    }

    private void playADInSide2() {
        // 播放游戏内广告2
    }

    private void playADInSide1() {
        // 播放游戏内广告1
    }

    private void playADInfix() {
        // 播放插页广告
    }

    private void playADVideo() {
        // 播放游戏内视频补丁广告
        BBADUnitData data = getCurrentADDataVideo();
        // Picks the first random video entry. With none, nothing starts, while adStatus stays
        // PLAYING as set by playAD.
        if (data != null) {
            apiPlayVideo(data);
        }
    }

    private void playADBanner() {
        // 播放游戏内Banner广告
    }

    private void playADPush() {
        // 播放消息推送广告
    }

    private void playADPause() {
        // 播放游戏内暂停广告
    }

    private void playADTransition() {
        // 播放过场广告
    }

    private void playADShutdown() {
        // 播放退出广告
    }

    private void playADStartup() {
        // 播放开屏广告
    }

    /** 停止广告 */
    private void stopADInSide3() {
        // 停止游戏内广告3
    }

    private void stopADInSide2() {
        // 停止游戏内广告2
    }

    private void stopADInSide1() {
        // 停止游戏内广告1
    }

    private void stopADInfix() {
        // 停止插页广告
    }

    private void stopADVideo() {
        // 停止游戏内视频补丁广告
    }

    private void stopADBanner() {
        // 停止游戏内Banner广告
    }

    private void stopADPush() {
        // 停止消息推送广告
    }

    private void stopADPause() {
        // 停止游戏内暂停广告
    }

    private void stopADTransition() {
        // 停止过场广告
    }

    private void stopADShutdown() {
        // 停止退出广告
    }

    private void stopADStartup() {
        // 停止开屏广告
    }

    /** 恢复广告 */
    private void resumeADInSide3() {
        // 恢复游戏内广告3
    }

    private void resumeADInSide2() {
        // 恢复游戏内广告2
    }

    private void resumeADInSide1() {
        // 恢复游戏内广告1
    }

    private void resumeADInfix() {
        // 恢复插页广告
    }

    private void resumeADVideo() {
        // 恢复游戏内视频补丁广告
    }

    private void resumeADBanner() {
        // 恢复游戏内Banner广告
    }

    private void resumeADPush() {
        // 恢复消息推送广告
    }

    private void resumeADPause() {
        // 恢复游戏内暂停广告
    }

    private void resumeADTransition() {
        // 恢复过场广告
    }

    private void resumeADShutdown() {
        // 恢复退出广告
    }

    private void resumeADStartup() {
        // 恢复开屏广告
    }

    /** 暂停广告 */
    private void pauseADInSide3() {
        // 暂停游戏内广告3
    }

    private void pauseADInSide2() {
        // 暂停游戏内广告2
    }

    private void pauseADInSide1() {
        // 暂停游戏内广告1
    }

    private void pauseADInfix() {
        // 暂停插页广告
    }

    private void pauseADVideo() {
        // 暂停游戏内视频补丁广告
    }

    private void pauseADBanner() {
        // 暂停游戏内Banner广告
    }

    private void pauseADPush() {
        // 暂停消息推送广告
    }

    private void pauseADPause() {
        // 暂停游戏内暂停广告
    }

    private void pauseADTransition() {
        // 暂停过场广告
    }

    private void pauseADShutdown() {
        // 暂停退出广告
    }

    private void pauseADStartup() {
        // 暂停开屏广告
    }

    // ================================================================
    // 所有的广告获取
    // ===============================================================================
    private String getADDataPush() {
        // getCurrentADData returns null for PUSH and also sets unitDataCurrent to null. The Bo
        // class then receives that null.
        BBADUnitData data = getCurrentADData(AdType.PUSH);
        return BBADPushBo.getADData(data);
    }

    private String getADDataPause() {
        BBADUnitData data = getCurrentADData(AdType.PAUSE);
        return BBADPauseBo.getADData(data);
    }

    private String getADDataTransition() {
        BBADUnitData data = getCurrentADData(AdType.TRANSITION);
        return BBADTransitionBo.getADData(data);
    }

    private String getADDataVideo() {
        // getCurrentADData(VIDEO) also sets unitDataCurrent, so a later handleDataVideo call
        // records this unit.
        BBADUnitData data = getCurrentADData(AdType.VIDEO);
        return BBADVideoBo.getADData(data);
    }

    private String getADDataBanner() {
        BBADUnitData data = getCurrentADData(AdType.BANNER);
        return BBADBannerBo.getADData(data);
    }

    private String getADDataInSide3() {
        BBADUnitData data = getCurrentADData(AdType.INSIDE_3);
        return BBADInside3Bo.getADData(data);
    }

    private String getADDataInSide2() {
        BBADUnitData data = getCurrentADData(AdType.INSIDE_2);
        return BBADInside2Bo.getADData(data);
    }

    private String getADDataInSide1() {
        // Passes the activity to the Bo class. Any exception from it is logged and the empty
        // string is returned.
        BBADUnitData data = getCurrentADData(AdType.INSIDE_1);
        String result = "";
        try {
            result = BBADInside1Bo.getADData(activity, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String getADDataInfix() {
        BBADUnitData data = getCurrentADData(AdType.INFIX);
        return BBADInfixBo.getADData(data);
    }

    private String getADDataShutdown() {
        // Also sets unitDataCurrentShutdown, which handleDataShutdown later uses for its record.
        BBADUnitData data = getCurrentADData(AdType.SHUTDOWN);
        String result = "";
        try {
            // result is assigned before the exposure parsing, so a later parse failure still
            // returns the formatted text.
            result = BBADShutdownBo.getADData(activity, data);
            // 上报曝光地址
            if (BBADShutdownBo.isShowing) {
                JSONObject exprosureUrlJson = new JSONObject(result);
                // getString throws when exprosureUrl is missing, which ends the reporting step.
                // The field must hold a JSON array written as a string.
                String urls = exprosureUrlJson.getString("exprosureUrl");
                if (urls != null && !"".equals(urls)) {
                    JSONArray urlsJsonArray = new JSONArray(urls);
                    // The flag is set before the loop and stays true until the next startUp. The
                    // URLs are therefore sent once per startUp, even when getADData is called
                    // again or the array is empty.
                    if (!exprosureUrlFlag4Shutdown) {
                        exprosureUrlFlag4Shutdown = true;
                        for (int i = 0; i < urlsJsonArray.length(); i++) {
                            String urlStr = urlsJsonArray.getString(i);
                            if (urlStr != null && !"".equals(urlStr)) {
                                // Each non-empty URL gets its own thread, which posts with no
                                // parameters.
                                SendExprosureUrlThread threadUrl = new SendExprosureUrlThread(urlStr);
                                threadUrl.start();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /** 上报曝光地址 **/
    public class SendExprosureUrlThread extends Thread implements Runnable {
        private String url = "";

        public SendExprosureUrlThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            try {
                // Sends with null parameters. Failures are only logged and are not retried.
                NetUtil.sendPostRequest(this.url, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String getADDataStartup() {
        BBADUnitData data = getCurrentADData(AdType.STARTUP);
        String result = "";
        try {
            // Mirrors the shutdown path, using BBADStartupBo, its static isShowing flag and
            // exprosureUrlFlag4Startup, so startup exposure URLs are also sent once per startUp.
            result = BBADStartupBo.getADData(activity, data);
            // 上报曝光地址
            if (BBADStartupBo.isShowing) {
                JSONObject exprosureUrlJson = new JSONObject(result);
                String urls = exprosureUrlJson.getString("exprosureUrl");
                if (urls != null && !"".equals(urls)) {
                    JSONArray urlsJsonArray = new JSONArray(urls);
                    if (!exprosureUrlFlag4Startup) {
                        exprosureUrlFlag4Startup = true;
                        for (int i = 0; i < urlsJsonArray.length(); i++) {
                            String urlStr = urlsJsonArray.getString(i);
                            if (urlStr != null && !"".equals(urlStr)) {
                                SendExprosureUrlThread threadUrl = new SendExprosureUrlThread(urlStr);
                                threadUrl.start();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
