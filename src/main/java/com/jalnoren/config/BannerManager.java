/*
 * Keeps one banner controller that turns show and hide requests into calls on one of several ad
 * bridges. showBanner and hideBanner set App's bannerShowing flag and advance a shared log
 * counter, then either request the banner or destroy it. requestBanner stores the final position
 * so that resumeBanner can reissue it after a pause. Before a banner is added, the ad-free and
 * banner-blocked rules, the network state and the payment state are checked. The JSON from
 * JalnorenAdBridge then picks the custom banner or the SDK named by the stored BANNER_SDK_TYPE
 * preference.
 */
package com.jalnoren.config;

import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.core.AdRules;
import com.jalnoren.core.AdSwitchChecker;
import com.jalnoren.core.AppUtils;
import com.jalnoren.core.Logger;
import com.jalnoren.core.NetworkChecker;
import com.jalnoren.core.PrefsUtil;
import com.jalnoren.plugin.bridge.AdBannerBridge;
import com.jalnoren.bridge.JalnorenAdBridge;
import com.jalnoren.bridge.BaiduMobAdsBridge;
import com.jalnoren.bridge.CustomBannerBridge;
import com.jalnoren.bridge.GdtBridge;
import com.jalnoren.bridge.LogBridge;
import com.jalnoren.plugin.bridge.NativeBridge;
import com.jalnoren.bridge.PayBridge;
import com.jalnoren.bridge.QihooAdBridge;
import com.jalnoren.bridge.SkydexBridge;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Banner广告管理器
 */
public class BannerManager {

    public boolean visible;

    /** 当前Banner的展示位置 */
    private int position;

    /** Banner展示计数（用于日志统计） */
    private int displayCount = 1;

    /** 当前使用的Banner广告SDK类型标识 */
    private String sdkType;

    /** 自媒体广告数据 */
    private ADMediaBean adMedia;

    /** 私有构造函数，防止外部实例化 */
    private BannerManager() {
    }

    /** 静态内部类单例持有者，实现懒加载且线程安全 */
    private static class InstanceHolder {
        private static final BannerManager INSTANCE = new BannerManager();
    }

    /**
     * 获取BannerManager单例
     *
     * @return 单例实例
     */
    public static BannerManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 展示一个banner
     *
     * @param position 位置
     */
    public void showBanner(int position) {
        // The position is resolved before logging, so the log shows the resolved value and not the
        // caller's. requestBanner may still replace it.
        position = resolvePosition(position);
        // Set before the request because resumeBanner re-requests only while bannerShowing is
        // true.
        App.getInstance().bannerShowing = true;
        LogBridge.logMessage(displayCount + ".展示Banner,位置:" + position);
        // displayCount is shared with hideBanner, so log entries are numbered in call order across
        // shows and hides, starting at 1.
        displayCount++;
        requestBanner(position);
    }

    /**
     * 不展示一个banner
     */
    public void hideBanner() {
        // Clearing bannerShowing stops a later resumeBanner from bringing the banner back.
        App.getInstance().bannerShowing = false;
        LogBridge.logMessage(displayCount + ".不展示Banner");
        displayCount++;
        destroyBanner();
    }

    /**
     * 请求展示banner
     *
     * @param position 位置
     */
    public void requestBanner(int position) {
        // When the app moves banners and does not keep their position, the caller's value is
        // dropped. For example, a request for position 3 ends up at
        // AdSwitchChecker.defaultBannerPosition.
        if (AppUtils.shouldMoveBanner() && !AppUtils.keepsBannerPosition()) {
            position = AdSwitchChecker.defaultBannerPosition;
        }
        // Stored even when no banner is added below, so a later resumeBanner reuses this position.
        this.position = position;
        // Ad-free or banner-blocked states skip the add. This path calls no remove, so it does not
        // take down a banner that is already added.
        if (!AdRules.isAdFree() && !AdRules.isBannerBlocked()) {
            addBanner(position);
        }
    }

    /**
     * 添加banner
     *
     * @param id 位置
     */
    private void addBanner(int id) {
        // Being offline and being paid both return before any bridge is touched, and both log the
        // same text.
        if (!NetworkChecker.isConnected()) {
            Logger.error("addBanner return");
            return;
        }
        boolean isPaid = PayBridge.isPaid();
        if (isPaid) {
            Logger.error("addBanner return");
            return;
        }
        // 自媒体控制
        String adMediaJson = JalnorenAdBridge.getADData(17);
        // Non-empty JSON is parsed into adMedia, which getAdMedia exposes. Empty input leaves any
        // earlier adMedia in place.
        if (!TextUtils.isEmpty(adMediaJson)) {
            try {
                adMedia = new Gson().fromJson(adMediaJson, ADMediaBean.class);
                // JSON that parses to null, like a syntax error, falls back to the SDK.
                if (adMedia != null && AdSwitchChecker.isMediaAd(adMedia.getAdType())) {
                    // 自媒体banner展示
                    CustomBannerBridge.addBanner(id);
                } else {
                    // sdk 展示
                    dispatchBannerSdk(id);
                }
            } catch (JsonSyntaxException e) {
                // Malformed JSON only prints the stack trace and falls through to the SDK banner.
                // adMedia keeps its earlier value because the assignment never completes.
                e.printStackTrace();
                // sdk 展示
                dispatchBannerSdk(id);
            }
        } else {
            // sdk 展示
            dispatchBannerSdk(id);
        }
    }

    /**
     * 按SDK类型展示对应的banner
     *
     * @param id 位置
     */
    private void dispatchBannerSdk(int id) {
        // There are two gates: first the general banner permission, then either the
        // NO_BANNER_STATE meta-data flag or the banner switch. If either gate fails, nothing is
        // shown.
        if (!AdSwitchChecker.isBannerAllowed()) {
            return;
        }
        if (App.getInstance().metaData.getBoolean(
                "NO_BANNER_STATE") || AdSwitchChecker.isBannerSwitchOn()) {

            // The type comes from the preference that SdkKeyManager.applyBannerSdk writes, with
            // the app default as fallback. It is kept in sdkType for getSdkType.
            sdkType = PrefsUtil.getString(
                "BANNER_SDK_TYPE", App.getInstance().defaultBannerSdkType);

            // ClickReporter is told the selected type before dispatch, even when the type matches
            // no case below.
            ClickReporter.getInstance().onBannerSdkSelected(sdkType);

            // Types are compared as exact strings. A value not listed here, such as "4 " with a
            // trailing space, adds no banner.
            switch (sdkType) {
                case "2":
                    BaiduMobAdsBridge.addBanner(id);
                    break;
                case "3":
                    QihooAdBridge.addBanner(id);
                    break;
                case "4":
                    GdtBridge.addBanner(id);
                    break;
                case "12":
                    SkydexBridge.addBanner(id);
                    break;
                case "11":
                    NativeBridge.INSTANCE.addBanner(id);
                    break;
                case "13":
                    AdBannerBridge.addBanner(id);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 删除banner
     */
    public void destroyBanner() {
        // Removes the custom and native banners and notifies ClickReporter. App.bannerShowing is
        // left alone; hideBanner clears it itself.
        CustomBannerBridge.removeBanner();
        ClickReporter.getInstance().onBannerDestroyed();
        NativeBridge.INSTANCE.removeBanner();
    }

    /**
     * banner可展示
     * 有付费插件并且可以展示广告
     */
    public boolean canShowBanner() {
        // Both conditions must hold. Without the pay plugin the result is false whatever the ad
        // switches say.
        boolean hasPayPlugin = PayBridge.hasPayPlugin();
        return hasPayPlugin && AdSwitchChecker.canShowAd();
    }

    /**
     * 恢复显示banner广告
     */
    public void resumeBanner() {
        // Acts only when the banner is paused and still meant to be showing. The paused flag is
        // cleared first, so a second resume call does not request again.
        if (App.getInstance().bannerPaused) {
            if (App.getInstance().bannerShowing) {
                App.getInstance().bannerPaused = false;
                requestBanner(position);
            }
        }
    }

    /**
     * 返回自媒体数据
     */
    public ADMediaBean getAdMedia() {
        if (adMedia != null) {
            return adMedia;
        } else {
            return null;
        }
    }

    /**
     * 获取SDK类型
     */
    public String getSdkType() {
        return sdkType;
    }

    /**
     * Banner广告位置判断
     * <p>
     * 满足条件时使用默认位置
     * </p>
     */
    public int resolvePosition(int position) {
        // All three conditions must hold: the app fixes the banner, a pay plugin exists, and the
        // app does not keep positions. Otherwise the caller's value passes through unchanged.
        if (App.getInstance().bannerFixed && PayBridge.hasPayPlugin() && !AppUtils.keepsBannerPosition()) {
            return AdSwitchChecker.defaultBannerPosition;
        }
        return position;
    }
}
