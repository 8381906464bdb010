/*
 * Runs the interstitial ad flow, which also serves self ads and fallback ads. With the
 * interstitial switch on and ads not blocked, parsing keeps the region-filtered getAd() items.
 * With self ads on, it keeps the common and specage items that carry images as selfAds and
 * fallbackAds. Assembly splits allAds into full-screen, video and image lists and stores each
 * under its own key. getAdJson first tries the stored interstitial entry, then falls back to the
 * self-ad JSON, and returns "" when neither yields anything.
 */
package com.jalnoren.plugin.babybusad.flow;

import android.text.TextUtils;

import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.core.AdRules;
import com.jalnoren.core.AdSwitchChecker;
import com.jalnoren.core.Logger;
import com.jalnoren.plugin.babybusad.bean.ADDetailBean;
import com.jalnoren.plugin.babybusad.bean.ADJsonBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 插屏广告流程处理器
 * <p>
 * 处理插屏广告的完整流程，包括：
 * <ul>
 *   <li>广告列表缓存</li>
 *   <li>全屏广告、视频广告、图片广告的分类处理</li>
 *   <li>自家广告处理</li>
 *   <li>兜底广告处理</li>
 * </ul>
 */
public class InterstitialAdProvider extends AbstractAdLoader {

    public InterstitialAdProvider() {
        logTag = "插屏";
        channel = "infix/";
        super.initKeys(3);
    }

    @Override
    protected void onJsonParsed(ADJsonBean adJsonBean) {
        if (AdSwitchChecker.isInterstitialOn() && !AdRules.isAdBlocked()) {
            adPendingList = filterAdsByRegion(adJsonBean.getAd());
        }
        // This check is independent of the one above, so the self-ad and fallback lists are
        // refreshed even when interstitial ads are off or blocked.
        if (AdSwitchChecker.isSelfAdOn()) {
            selfAds = filterAdsWithImage(adJsonBean.getCommon());
            fallbackAds = filterAdsWithImage(adJsonBean.getSpecage());
        }
    }

    @Override
    protected void onAdsAssembled() {
        // All three caches run on every assembly regardless of the switches, unlike the banner
        // flow, which checks its switch first.
        cacheAds();
        cacheSelfAds();
        cacheFallbackAds();
    }

    @Override
    protected void assembleAds() {
        // The three lists are reset before the split so this assembly fills them afresh.
        resetFullScreenList();
        resetVideoList();
        resetImageList();

        // 将广告分为全屏广告，视频广告和图片广告
        for (ADDetailBean current : allAds) {
            // The branches are tried in order, so an ad with a full-screen type lands in
            // fullScreenAds even if its media type is video. An ad matching none of the three
            // checks is left out of every list.
            if (AdSwitchChecker.isFullScreenAdType(current.getAdType())) {
                fullScreenAds.add(current);
            } else if (AdSwitchChecker.isVideoMediaType(current.getMediaType())) {
                videoAds.add(current);
            } else if (AdSwitchChecker.isImageMediaType(current.getMediaType())) {
                imageAds.add(current);
            }
        }

        // Full-screen ads go under adKey, which getAdJson reads. Video ads go under selfAdKey and
        // image ads under selfAdDataKey, both through saveOrClearList.
        saveAdListToStore(adKey, fullScreenAds);
        saveOrClearList(selfAdKey, videoAds);
        saveOrClearList(selfAdDataKey, imageAds);
    }

    @Override
    public String getAdJson() {
        // Falls through to self ads when the interstitial switch is off or the stored entry is
        // null or empty.
        if (AdSwitchChecker.isInterstitialOn()) {
            String data = getStoredAdJson();
            if (!TextUtils.isEmpty(data)) {
                return data;
            }
        }
        return getSelfAdJsonIfOn();
    }

    private String getStoredAdJson() {
        String data = getParsedAd(adKey);
        if (!TextUtils.isEmpty(data)) {
            return data;
        } else {
            return "";
        }
    }

    private String getSelfAdJsonIfOn() {
        if (AdSwitchChecker.isSelfAdOn()) {
            return getSelfAdJson();
        } else {
            return "";
        }
    }

    @Override
    protected String parseFirstValidAd(String jsonStr) {
        List<ADDetailBean> adDetailBeanList = new Gson().fromJson(jsonStr, new TypeToken<List<ADDetailBean>>() {
        }.getType());
        // 取第一条时间合适的广告
        for (ADDetailBean item : adDetailBeanList) {
            // An ad outside its time range is skipped. An in-time ad is taken if isImageAdAllowed
            // passes; otherwise it can still be taken if its type is a recommend type and
            // isAvailableForShow passes.
            if (isInTimeRange(item)) {
                if (isImageAdAllowed(item)) {
                    if (isInstallableAd(item)) {
                        return toAdMediaJson(item);
                    } else {
                        return toAdMediaJson(item);
                    }
                } else if (AdSwitchChecker.isRecommendType(item.getAdType()) && isAvailableForShow(item)) {
                    return toAdMediaJson(item);
                }
            }
        }
        return "";
    }

    @Override
    public String toAdMediaJson(ADDetailBean adDetailBean) {
        // Besides the fields the banner flow copies, this also carries the video data with its URL
        // from getVideoUrl, the image size, the click and exposure URLs, ident and showNum.
        ADMediaBean adMediaBean = new ADMediaBean();
        adMediaBean.setAdType(adDetailBean.getAdType());
        adMediaBean.setMediaAge(adDetailBean.getMediaAge());
        adMediaBean.setVertiserId(adDetailBean.getVertiserId());
        adMediaBean.setAppKey(adDetailBean.getAppKey());
        adMediaBean.setAppName(adDetailBean.getAppName());
        adMediaBean.setAppLink(adDetailBean.getOpenUrl());
        adMediaBean.setAppImagePath(getImagePath(adDetailBean));
        adMediaBean.setOpenType(adDetailBean.getOpenType());
        adMediaBean.setAdID(adDetailBean.getId());
        adMediaBean.setMediaType(adDetailBean.getMediaType());
        adMediaBean.setAppSize(adDetailBean.getAppSize());
        adMediaBean.setUpdateTime(adDetailBean.getUpdateTime());
        adMediaBean.setVideoType(adDetailBean.getVideoType());
        adMediaBean.setVideoTime(adDetailBean.getVideoTime());
        adMediaBean.setIqyId(adDetailBean.getIqyId());
        adMediaBean.setVideo(getVideoUrl(adDetailBean));
        adMediaBean.setImageWidth(adDetailBean.getImageWidth());
        adMediaBean.setImageHeight(adDetailBean.getImageHeight());
        adMediaBean.setClickUrl(adDetailBean.getClickUrl());
        adMediaBean.setExposureUrl(adDetailBean.getExposureUrl());
        adMediaBean.setIsSystemBrowser(adDetailBean.getIsSystemBrowser());
        adMediaBean.setIdent(adDetailBean.getIdent());
        adMediaBean.setShowNum(adDetailBean.getShowNum());
        String str = new Gson().toJson(adMediaBean);
        Logger.log(logTag, "str = " + str);
        return str;
    }

    @Override
    protected void endRequest() {
        // Runs the base endRequest first, then clears adRequested for this loader.
        super.endRequest();
        adRequested = false;
    }

    @Override
    protected void onShowAd(ADDetailBean adDetailBean) {
    }
}
