/*
 * Serves two ad slots from NativeAD: a rotating banner list and a single open-screen ad. onCreate
 * registers with ClickReporter and starts both loads. Each load stops to request the phone
 * permission and then the storage permission, one at a time, and onRequestPermissionsResult starts
 * both loads again after a grant. Banner ads arrive through an anonymous listener; the open-screen
 * ad arrives through this class's own listener methods. The public static bannerItem and
 * openScreenItem let other classes reach the ad in hand.
 */
package com.jalnoren.plugin.gdtnative;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalnoren.plugins.interfaces.AdService;
import com.jalnoren.plugins.interfaces.AdApi;
import com.jalnoren.plugins.interfaces.NativeAdApi;
import com.jalnoren.ads.api.OpenScreenProvider;
import com.jalnoren.app.App;
import com.jalnoren.base.BasePlugin;
import com.jalnoren.config.ClickReporter;
import com.jalnoren.config.OpenScreenStatistics;
import com.jalnoren.config.SdkKeyManager;
import com.jalnoren.core.AnalyticsLogger;
import com.jalnoren.core.AppUtils;
import com.jalnoren.bbmodule.utils.NetUtil;
import com.jalnoren.core.Logger;
import com.jalnoren.core.PermissionUtil;
import com.jalnoren.core.PrefsUtil;
import com.jalnoren.core.UnityBridge;
import com.jalnoren.plugin.gdtnative.activity.GdtComfirmActivity;
import com.jalnoren.plugin.gdtnative.activity.GdtOpenScreenActivity;
import com.bumptech.glide.Glide;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.util.List;

/**
 * 广点通插件
 */
public class PluginGdtNative extends BasePlugin implements ClickReporter.BannerAdListener, AdService, AdApi, NativeAdApi, OpenScreenProvider, NativeAD.NativeAdListener {

    /**
     * The event id under which onNoAD reports every open-screen no-ad code it recognises.
     */
    private static final String STATS_EVENT_ID = "6d241205ac024e3680b4c234c912b05a";
    /**
     * The slot label passed to every OpenScreenStatistics call in this class.
     */
    public static final String START_UP_STR = "广点通开屏";
    /**
     * Built on the first loadBanner call that has both ids, then reused by later loads.
     */
    private NativeAD bannerAd;
    private NativeAD openScreenAd;
    /**
     * The next position in bannerItems that buildAdView will use; it wraps to 0 past the end.
     */
    private int bannerIndex = 0;
    public static NativeADDataRef bannerItem;
    /**
     * Replaced as a whole by each banner load that returns a non-empty list.
     */
    private List<NativeADDataRef> bannerItems;
    //--------------------开屏--------------------
    public static NativeADDataRef openScreenItem;
    /**
     * Set by onGameplayScene and never reset in this class. Once set, onResume stops reporting
     * resumes.
     */
    private boolean gameplayStarted = false;

    @Override
    public void onCreate() {
        // Registers before loading so that ClickReporter knows this plugin when the banner calls
        // it.
        ClickReporter.getInstance().register("13", this);
        loadBanner();
        loadOpenScreen();
    }

    @Override
    public void onResume() {
        if (!gameplayStarted) {
            // Resumes are counted only before the gameplay scene starts.
            OpenScreenStatistics.getInstance().reportResume();
        }
        ClickReporter.getInstance().onResume();
    }

    @Override
    public void onGameplayScene() {
        gameplayStarted = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // These request codes match the ones sent by loadBanner and loadOpenScreen. After a grant
        // both loads run again. If the other permission is still missing, they request it in turn.
        if (requestCode == 8453) {//SD卡权限申请
            if (PermissionUtil.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                loadBanner();
                loadOpenScreen();
            }
        } else if (requestCode == 8461) {//电话权限申请
            if (PermissionUtil.hasPermission("android.permission.READ_PHONE_STATE")) {
                loadBanner();
                loadOpenScreen();
            }
        }
    }

    //应用内广告关闭之后，需要统计
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 8405 is handled. In Unity mode the close is sent to the Unity side as
        // a message; otherwise it is logged as an analytics event. Failures are only printed.
        if (requestCode == 8405) {
            try {
                if (!App.getInstance().unityMode) {
                    AnalyticsLogger.logEvent("CLS_NAD_IMG");
                } else {
                    UnityBridge.callStatic("com.unity3d.player.UnityPlayer", "UnitySendMessage",
                            new Object[]{"NativePluginEventHandler", "OnCloseAdvideo", "close"});

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean hasBanners() {
        return bannerItems != null && bannerItems.size() > 0;
    }

    @Override
    public boolean isOpenScreenReady() {
        // Ready means an open-screen ad has loaded. openScreenItem is never cleared in this class,
        // so once it is true it stays true.
        return openScreenItem != null;
    }

    @Override
    public boolean addBanner(int position) {
        // prepareBanner runs even when there is nothing to show. Otherwise the banner is shown,
        // its type reported and it is placed at position; 200 ms later ClickReporter is told it
        // was shown and refreshes it.
        ClickReporter.getInstance().prepareBanner();
        if (!hasBanners()) {
            return false;
        }
        ClickReporter.getInstance().showBanner();
        reportBannerType();
        ClickReporter.getInstance().showBannerAt(position);
        AppUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                ClickReporter.getInstance().onBannerShown();
                ClickReporter.getInstance().refreshBanner();
            }
        }, 200);
        return true;
    }

    private void reportBannerType() {
        if (bannerItem != null) {
            // Ads where isAPP is true are reported as download-type; all others are reported as
            // link-type.
            String type = bannerItem.isAPP() ? "下载类" : "链接类";
            ClickReporter.getInstance().reportType(type);
        }
    }

    private void reportOpenScreenType() {
        if (openScreenItem != null) {
            String type = openScreenItem.isAPP() ? "下载类" : "链接类";
            OpenScreenStatistics.getInstance().recordType(START_UP_STR, type);
        }
    }

    @Override
    public void removeBanner() {
        ClickReporter.getInstance().removeBanner();
    }

    /**
     * The plugin's full-screen ad is the open screen; false when none is loaded.
     */
    @Override
    public boolean showInterstitial() {
        // showOpenScreen returns silently when nothing is loaded, so readiness is checked again
        // for the result. With no ad loaded, the show attempt is still recorded and the method
        // returns false.
        showOpenScreen();
        return isOpenScreenReady();
    }

    /**
     * Saves the image of the banner ad in hand as savePath/saveName; false when there is none or
     * the download fails.
     */
    @Override
    public boolean showNativeAd(String appKey, String placementId, String savePath, String saveName) {
        // The && stops any download when no banner ad is in hand.
        return bannerItem != null && NetUtil.downloadFile(bannerItem.getImgUrl(), new File(savePath, saveName));
    }

    /**
     * 构建加载
     */
    @Override
    public View buildAdView() {
        if (!hasBanners()) {
            return null;
        }
        // Wraps the index so that, with 5 ads, builds use 0,1,2,3,4,0 and so on. This also covers
        // a newer, shorter list that leaves the index past its end.
        if (bannerIndex >= bannerItems.size()) {
            bannerIndex = 0;
        }
        // bannerItem is static and points at the last built ad. reportBannerType reads it; a tap
        // sets it back to this view's ad, which the confirm page reads.
        bannerItem = bannerItems.get(bannerIndex);
        // Captured so the click handler acts on this view's ad even after later builds move
        // bannerItem.
        final NativeADDataRef item = bannerItem;
        bannerIndex++;

        // Inflated with no parent; the caller attaches it.
        View layout = View.inflate(App.getInstance(), R.layout.layout_gdt_banner, null);
        AppCompatImageView ivIcon = (AppCompatImageView) layout.findViewById(R.id.iv_icon);//图标
        AppCompatImageView ivClose = (AppCompatImageView) layout.findViewById(R.id.iv_close);//关闭
        TextView tvTitle = (TextView) layout.findViewById(R.id.tv_title);//标题
        TextView tvDes = (TextView) layout.findViewById(R.id.tv_des);//描述
        Glide.with(App.getInstance()).load(bannerItem.getIconUrl()).into(ivIcon);
        tvTitle.setText(bannerItem.getTitle());
        tvDes.setText(bannerItem.getDesc());

        // Closing reports the event, tells ClickReporter and removes the banner.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //统计
                com.jalnoren.stats.AdStatistics.getInstance().reportEvent("74B9C3F10C532940045764D6B07142CA", "广点通banner", true);
                ClickReporter.getInstance().onBannerClick();
                removeBanner();
            }
        });
        // Exposure is reported as soon as the view is built, before this method returns it.
        bannerItem.onExposured(layout);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickReporter.getInstance().onBannerTouch();
                bannerItem = item;
                // Download-type ads open the confirm page in MODE_CONFIRM instead of calling
                // onClicked. Link-type ads are opened directly and reported.
                if (bannerItem.isAPP()) {
                    showConfirm(App.getInstance().currentActivity, AdType.MODE_CONFIRM);
                } else {
                    bannerItem.onClicked(v);
                    ClickReporter.getInstance().onBannerClickOpen();
                }
            }
        });
        return layout;
    }

    /**
     * The activity serves only as the Intent context; AppUtils starts the page.
     */
    public static void showConfirm(Activity activity, int type) {
        Intent intent = new Intent(activity, GdtComfirmActivity.class);
        intent.putExtra("AD_TYPE", type);
        AppUtils.startActivity(intent);
    }

    private void loadBanner() {
        // These two steps run on every call, even when a missing permission then stops the load.
        ClickReporter.getInstance().ensureBanner("广点通banner");
        ClickReporter.getInstance().reset();
        if (!PermissionUtil.hasPermission("android.permission.READ_PHONE_STATE")) {//先请求电话权限，再请求SD卡权限
            // In onCreate, loadBanner and loadOpenScreen each reach this request with the same
            // code when the permission is missing.
            PermissionUtil.requestPermission("android.permission.READ_PHONE_STATE", 8461);
            return;
        }
        if (!PermissionUtil.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {//先请求电话权限，再请求SD卡权限
            PermissionUtil.requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", 8453);
            return;
        }
        // When appId or the position id is empty, bannerAd stays null and the next call tries
        // again.
        if (bannerAd == null) {
            String appId = getAppId();
            Logger.debug("GdtNative", "appId = " + appId);
            String nativePosId = getBannerPosId();
            Logger.debug("GdtNative", "nativePosId = " + nativePosId);
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(nativePosId)) {
                return;
            }
            bannerAd = new NativeAD(App.getInstance(), appId, nativePosId, new NativeAD.NativeAdListener() {
                @Override
                public void onADLoaded(List<NativeADDataRef> adList) {
                    Logger.info("banner onADLoaded");
                    // A non-empty list replaces the banner list and resets bannerItem to its first
                    // ad, while bannerIndex keeps its value. A null or empty result keeps the
                    // previous list.
                    if (adList != null && adList.size() > 0) {
                        bannerItems = adList;
                        bannerItem = adList.get(0);
                    }
                }

                @Override
                public void onNoAD(AdError error) {
                    Logger.info("banner onNoAD");
                }

                @Override
                public void onADStatusChanged(NativeADDataRef ad) {

                }

                @Override
                public void onADError(NativeADDataRef ad, AdError error) {
                    Logger.info("banner onADError");
                    // The error text is forwarded to ClickReporter.
                    ClickReporter.getInstance().reportError(error.toString());
                }
            });
        }
        // On every load the SDK's own download confirmation is turned off, and up to 5 ads are
        // requested.
        bannerAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.NOConfirm);
        bannerAd.loadAD(5);
    }

    /**
     * 广点通开屏初始化
     */
    private void loadOpenScreen() {
        // The request is recorded before the permission checks, so it is counted even when the
        // load stops early.
        OpenScreenStatistics.getInstance().requestOpenScreen(START_UP_STR);
        if (!PermissionUtil.hasPermission("android.permission.READ_PHONE_STATE")) {//先请求电话权限，再请求SD卡权限
            PermissionUtil.requestPermission("android.permission.READ_PHONE_STATE", 8461);
            return;
        }
        if (!PermissionUtil.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {//先请求电话权限，再请求SD卡权限
            PermissionUtil.requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", 8453);
            return;
        }
        if (openScreenAd == null) {
            String appId = getAppId();
            String nativePosId = getOpenScreenPosId();
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(nativePosId)) {
                return;
            }
            // Uses this class as the listener, so onADLoaded, onNoAD and onADError below serve
            // only the open screen.
            openScreenAd = new NativeAD(App.getInstance(), appId, nativePosId, this);
        }
        openScreenAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.NOConfirm);
        // Requests one ad.
        openScreenAd.loadAD(1);
    }

    /**
     * 广点通开屏监听
     */
    @Override
    public void onADLoaded(List<NativeADDataRef> list) {
        Logger.info("onADLoaded");
        // The first ad becomes openScreenItem and a load event is reported; an empty list keeps
        // the previous ad.
        if (list.size() > 0) {
            openScreenItem = list.get(0);
            Logger.debug("--bb-- com.ralbetec.jalnoren", "onADLoaded success!!");
            com.jalnoren.stats.AdStatistics.getInstance().reportEvent("13f69204d044465b865ab89810b16d24", "gdt");
        }
    }

    /**
     * 开屏无广告时按错误码统计
     */
    @Override
    public void onNoAD(AdError error) {
        Logger.info("onNoAD");
        int errorCode = error.getErrorCode();
        // Each known code is logged by name and reported under STATS_EVENT_ID; any other code is
        // dropped without a report.
        switch (errorCode) {
            case 600:
                Logger.debug("--bb-- com.ralbetec.jalnoren", "CONTAINER_INVISIBLE_ERROR");
                com.jalnoren.stats.AdStatistics.getInstance().reportEvent(STATS_EVENT_ID, "gdt_CONTAINER_INVISIBLE_ERROR");
                break; //广告不在可见区
            case 500: /*广告位不可用*/
                Logger.debug("--bb-- com.ralbetec.jalnoren", "PLACEMENT_ERROR");
                com.jalnoren.stats.AdStatistics.getInstance().reportEvent(STATS_EVENT_ID, "gdt_PLACEMENT_ERROR");
                break;
            case 606: /*容器高度变化*/
                Logger.debug("--bb-- com.ralbetec.jalnoren", "CONTAINER_HEIGHT_ERROR");
                com.jalnoren.stats.AdStatistics.getInstance().reportEvent(STATS_EVENT_ID, "gdt_CONTAINER_HEIGHT_ERROR");
                break;
            case 406: /*图片下载失败*/
                Logger.debug("--bb-- com.ralbetec.jalnoren", "IMG_LOAD_ERROR");
                com.jalnoren.stats.AdStatistics.getInstance().reportEvent(STATS_EVENT_ID, "gdt_IMG_LOAD_ERROR");
                break;
            case 403: /* HTTP状态码非法*/
                Logger.debug("--bb-- com.ralbetec.jalnoren", "HTTP_STATUS_ERROR");
                com.jalnoren.stats.AdStatistics.getInstance().reportEvent(STATS_EVENT_ID, "gdt_HTTP_STATUS_ERROR");
                break;
            case 404: /*连接超时*/
                Logger.debug("--bb-- com.ralbetec.jalnoren", "TIME_OUT_ERROR");
                com.jalnoren.stats.AdStatistics.getInstance().reportEvent(STATS_EVENT_ID, "gdt_TIME_OUT_ERROR");
                break;
            case 501: /*无填充*/
                Logger.debug("--bb-- com.ralbetec.jalnoren", "NO_FILL_ERROR");
                com.jalnoren.stats.AdStatistics.getInstance().reportEvent(STATS_EVENT_ID, "gdt_NO_FILL_ERROR");
                break;
            case 405:/*资源加载失败*/
                Logger.debug("--bb-- com.ralbetec.jalnoren", "RESOURCE_LOAD_FAIL_ERROR");
                com.jalnoren.stats.AdStatistics.getInstance().reportEvent(STATS_EVENT_ID, "gdt_RESOURCE_LOAD_FAIL_ERROR");
                break;
            case 601: /*网络类型错误*/
                Logger.debug("--bb-- com.ralbetec.jalnoren", "NETWORK_TYPE_ERROR");
                com.jalnoren.stats.AdStatistics.getInstance().reportEvent(STATS_EVENT_ID, "gdt_NETWORK_TYPE_ERROR");
                break;
            case 602:/* Android权限相关问题*/
                Logger.debug("--bb-- com.ralbetec.jalnoren", "ANDROID_PERMMISON_ERROR");
                com.jalnoren.stats.AdStatistics.getInstance().reportEvent(STATS_EVENT_ID, "gdt_ANDROID_PERMMISON_ERROR");
                break;
            default:
                break;
        }
    }

    @Override
    public void onADError(NativeADDataRef adData, AdError adError) {
        // Errors on a single ad are recorded under the open-screen label.
        OpenScreenStatistics.getInstance().recordError(START_UP_STR, adError.toString());
    }

    /**
     * 显示广点通开屏
     */
    @Override
    public void showOpenScreen() {
        // The show attempt is recorded before the readiness check, so attempts with no ad are
        // counted too. The start and the ad type are recorded only when an ad is ready, before the
        // full-screen page opens.
        OpenScreenStatistics.getInstance().onOpenScreenShow(START_UP_STR);
        if (!isOpenScreenReady()) {
            return;
        }
        OpenScreenStatistics.getInstance().onOpenScreenStart(START_UP_STR);
        reportOpenScreenType();
        AppUtils.startActivity(new Intent(App.getInstance(), GdtOpenScreenActivity.class));
    }

    private String getAppId() {
        // Each id is read from preferences under its key, with "" as the default, and passed
        // together with that key to SdkKeyManager.resolveKey.
        return SdkKeyManager.resolveKey(PrefsUtil.getString("A1", ""), "A1");
    }

    private String getOpenScreenPosId() {
        return SdkKeyManager.resolveKey(PrefsUtil.getString("A3_1", ""), "A3_1");
    }

    private String getBannerPosId() {
        return SdkKeyManager.resolveKey(PrefsUtil.getString("A3_2", ""), "A3_2");
    }

    @Override
    public String getBannerStr() {
        // The same label that loadBanner gives to ensureBanner.
        return "广点通banner";
    }

    /**
     * Open-screen status changes are ignored, as in the banner listener.
     */
    @Override
    public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
    }
}
