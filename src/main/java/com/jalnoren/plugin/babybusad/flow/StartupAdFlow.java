/*
 * Loads and serves startup ads from several sources in priority order. onJsonParsed fills the main
 * list when the startup switch is on and AdRules does not block, and fills the independent, self
 * and fallback lists when the independent switch is on; onAdsAssembled caches all four. onShowAd
 * downloads the image, reports download events for self-ad types, and calls showNextAssemble on
 * success and failure alike. getAdJson tries the parsed main ad first, then a third-party
 * placeholder, then the parsed independent ad, and finally the cached self ad. parseFirstValidAd
 * also sets currentAd, which the getters for open URL, id and browser flag read.
 */
package com.jalnoren.plugin.babybusad.flow;

import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.bean.DefaultDataBean;
import com.jalnoren.config.AdConfig;
import com.jalnoren.config.ThirdAdManager;
import com.jalnoren.core.AdRules;
import com.jalnoren.core.AdSwitchChecker;
import com.jalnoren.core.Logger;
import com.jalnoren.core.NetworkChecker;
import com.jalnoren.core.download.DownloadResult;
import com.jalnoren.plugin.babybusad.bean.ADDetailBean;
import com.jalnoren.plugin.babybusad.bean.ADJsonBean;
import com.jalnoren.plugin.babybusad.promote.AdPromoteManager;
import com.jalnoren.stats.AdStatistics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 开屏广告流程
 */
public class StartupAdFlow extends AbstractAdLoader {

    public StartupAdFlow() {
        logTag = "开屏";
        channel = "startup/";
        initKeys(1);
    }

    @Override
    protected void onJsonParsed(ADJsonBean bean) {
        if (AdSwitchChecker.isStartupAdEnabled() && !AdRules.isBlocked()) {
            // When the switch is off or AdRules blocks, adPendingList keeps its earlier value.
            adPendingList = filterAdsByRegion(bean.getAd());
        }
        if (AdSwitchChecker.isIndependentAdEnabled()) {
            // These three lists share one switch, so turning off independent ads also clears the
            // self and fallback sources at parse time.
            independentAds = filterAdsByChannel(bean.getInde());
            selfAds = filterAdsWithImage(bean.getCommon());
            fallbackAds = filterAdsWithImage(bean.getSpecage());
        }
    }

    @Override
    protected void onAdsAssembled() {
        cacheAds();
        cacheIndependentAds();
        cacheSelfAds();
        cacheFallbackAds();
    }

    @Override
    protected void onShowAd(final ADDetailBean bean) {
        downloadAdImage(bean, new AdDownloadCallback() {
            @Override
            public void onStart(ADDetailBean bean) {
                // Runs when the download starts and only reports for self-ad types.
                reportSelfAdDownloadStart(bean);
            }

            @Override
            public void onSuccess(ADDetailBean bean, DownloadResult result) {
                // Reports a completion event for self-ad types.
                reportSelfAdDownloadSuccess(bean);
                showNextAssemble();
            }

            @Override
            public void onFailure(ADDetailBean bean, DownloadResult result) {
                Logger.debug(logTag, "图片下载失败--id=" + bean.getId());
                // On failure only the "selfad" show event is reported, and the flow still
                // continues.
                reportSelfAd(bean);
                showNextAssemble();
            }
        });
    }

    /*---------------------获取广告图片文件路径-------------------------*/
    @Override
    public String getImageFilePath(ADDetailBean data) {
        String zipname = App.get().isPortrait ? data.getVerticalImage() : data.getImage();
        return AdPromoteManager.getInstance().picBaseUrl + zipname;
    }

    /*---------------------获取广告Json数据-------------------------*/
    @Override
    public String getAdJson() {
        Logger.debug(logTag, "=== getData ===");
        // The main ad is used only when the switch is on, AdRules does not block and the parsed
        // value is non-empty; otherwise control falls through.
        if (AdSwitchChecker.isStartupAdEnabled() && !AdRules.isBlocked()) {
            String mAdJson = getParsedAd(adKey);
            Logger.debug(logTag, "getAdData === " + mAdJson);
            if (!TextUtils.isEmpty(mAdJson)) {
                return mAdJson;
            }
        }
        return getThirdOrIndependentAdJson();
    }

    /**
     * 第三方广告可用时返回第三方广告数据，否则返回独立广告数据
     */
    private String getThirdOrIndependentAdJson() {
        // All three conditions must hold, and the block rule is checked again here.
        if (AdSwitchChecker.isThirdAdEnabled() && ThirdAdManager.getInstance().isEnabled() && !AdRules.isBlocked()) {
            return getThirdAdJson();
        } else {
            return getIndependentAdJson();
        }
    }

    /**
     * 生成第三方广告数据
     */
    private String getThirdAdJson() {
        ADMediaBean thirdAd = new ADMediaBean();
        // Only the ad type is set, so the returned JSON just signals that a third-party ad should
        // be shown.
        thirdAd.setAdType("thirdad");
        String str = new Gson().toJson(thirdAd);
        Logger.debug(logTag, "str = " + str);
        return str;
    }


    /**
     * 独立广告开启时获取独立广告数据
     */
    private String getIndependentAdJson() {
        // "" when the independent-ad switch is off.
        if (AdSwitchChecker.isIndependentAdEnabled()) {
            return getIndependentOrCachedAdJson();
        }
        return "";
    }


    /**
     * 获取独立广告数据，没有则取缓存数据
     */
    private String getIndependentOrCachedAdJson() {
        // The parsed independent ad is read, with the cached self ad as the fallback.
        String mAdJson = getParsedAd(independentSelfAdKey);
        Logger.debug(logTag, "getIndependentAdData === " + mAdJson);
        if (!TextUtils.isEmpty(mAdJson)) {
            return mAdJson;
        }
        // A "" from the independent key falls back to the cached self ad.
        return getAdJsonFromCache();

    }


    /**
     * 获取当前广告的打开链接
     */
    public String getOpenUrl() {
        // currentAd is set only on one branch of parseFirstValidAd, so these getters can return ""
        // or an earlier ad.
        if (currentAd != null) {
            return currentAd.getOpenUrl();
        }
        return "";
    }

    final void reportSelfAd(ADDetailBean bean) {
        // This compares the exact string "selfad", while the download reports use
        // AdSwitchChecker.isSelfAdType.
        if ("selfad".equals(bean.getAdType())) {
            reportAdShow("a5daca3494a4459dbe297232d2f0a15e", bean);
        }
    }

    final void reportSelfAdDownloadStart(ADDetailBean bean) {
        if (AdSwitchChecker.isSelfAdType(bean.getAdType())) {
            reportDownloadStart(bean);
        }
    }

    private void reportDownloadStart(ADDetailBean bean) {
        String openTypeName = AdSwitchChecker.getOpenTypeName(bean.getOpenType());
        // The event carries the open type's name and the ad id.
        AdStatistics.getInstance().reportAdEvent(
                "81213C15B554E6CA6AA62181F02590DA", openTypeName, bean.getId());
    }

    final void reportSelfAdDownloadSuccess(ADDetailBean bean) {
        if (AdSwitchChecker.isSelfAdType(bean.getAdType())) {
            reportDownloadSuccess(bean);
        }
    }

    private void reportDownloadSuccess(ADDetailBean bean) {
        String openTypeName = AdSwitchChecker.getOpenTypeName(bean.getOpenType());
        // This has the same shape as the start report, with a different event key.
        AdStatistics.getInstance().reportAdEvent(
                "5CF41279B210AA7EEF97EBEED44C028A", openTypeName, bean.getId());
    }

    /**
     * 获取当前广告ID
     */
    public String getAdId() {
        if (currentAd != null) {
            return currentAd.getId();
        }
        return "";
    }

    /**
     * 获取当前广告是否打开系统浏览器
     */
    public String getIsSystemBrowser() {
        if (currentAd != null) {
            return currentAd.getIsSystemBrowser();
        }
        return "";
    }

    /*----------------------数据获取-------------------------*/

    @Override
    protected String getImageUrl(ADDetailBean bean) {
        String imgUrl = "";
        if (App.get().isPortrait) {
            imgUrl = bean.getVerticalImage();
        } else {
            imgUrl = bean.getImage();
        }
        return imgUrl;
    }

    @Override
    protected boolean hasImage(ADDetailBean bean) {
        // 如果获取不到对应方向的图片，就不显示该广告
        if (App.get().isPortrait) {
            return !TextUtils.isEmpty(bean.getVerticalImage());
        } else {
            return !TextUtils.isEmpty(bean.getImage());
        }
    }

    /**
     * 遍历第一个有效广告
     */
    @Override
    protected String parseFirstValidAd(String jsonData) {
        Type listType = new TypeToken<List<ADDetailBean>>() {
        }.getType();
        List<ADDetailBean> adList = new Gson().fromJson(jsonData, listType);
        // The first available ad that matches a branch is returned; an ad that matches none is
        // skipped.
        for (ADDetailBean bean : adList) {
            if (isAdAvailable(bean)) {
                if (isImageAdAllowed(bean)) {
                    // An installable ad is returned without updating currentAd.
                    if (isInstallableAd(bean)) {
                        return toAdMediaJson(bean);
                    }
                    // Only non-installable image ads become currentAd before being returned.
                    currentAd = bean;
                    return toAdMediaJson(bean);
                } else if (AdSwitchChecker.isRemoteAdType(bean.getAdType())) {
                    if (isAvailableForShow(bean)) {
                        return toAdMediaJson(bean);
                    }
                } else if (NetworkChecker.isNetworkAvailable()) {
                    return toAdMediaJson(bean);
                }
            }
        }
        // 当前配置的广告都无效
        return "";
    }

    /**
     * 获取默认广告
     */
    @Override
    public String getFallbackJson() {
        defaultAds = AdConfig.getInstance().getStartupDefaultAds();
        return getFallbackJsonFromCache();
    }

    @Override
    protected String getDefaultImage(DefaultDataBean bean) {
        // The default ad's image is picked by orientation, in the same way as getImageUrl.
        return App.get().isPortrait ? bean.getVerticalImage() : bean.getImage();
    }


}
