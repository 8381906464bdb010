/*
 * Runs the banner ad flow on top of AbstractAdLoader. While the banner switch is on and ads are
 * not blocked, parsing keeps the region-filtered getAd() items. Assembly stores them through
 * saveFullScreenAds, and caching runs only with the switch on. getAdJson returns the entry read
 * through getParsedAd(adKey). parseFirstValidAd picks the first ad that passes the time and image
 * checks and serializes it with toAdMediaJson.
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
 * 游戏横幅广告流程处理器
 * <p>
 * 处理横幅广告的完整流程，包括：
 * <ul>
 *   <li>广告列表缓存</li>
 *   <li>全屏广告处理</li>
 *   <li>广告数据查询</li>
 * </ul>
 */
public class BannerAdProvider extends AbstractAdLoader {

    public BannerAdProvider() {
        logTag = "游戏banner";
        channel = "banner/";
        super.initKeys(17);
    }

    @Override
    protected void onJsonParsed(ADJsonBean adJsonBean) {
        // When the switch is off or ads are blocked, adPendingList is not assigned here.
        if (AdSwitchChecker.isBannerOn() && !AdRules.isAdBlocked()) {
            adPendingList = filterAdsByRegion(adJsonBean.getAd());
        }
    }

    @Override
    protected void onAdsAssembled() {
        if (AdSwitchChecker.isBannerOn()) {
            cacheAds();
        }
    }

    @Override
    protected void assembleAds() {
        saveFullScreenAds();
    }

    @Override
    public String getAdJson() {
        if (AdSwitchChecker.isBannerOn()) {
            // Stored data is returned only when it is non-empty; a null or empty result, or a
            // switched-off banner, gives "" so callers do not get null from this method.
            String data = getParsedAd(adKey);
            if (!TextUtils.isEmpty(data)) {
                return data;
            }
        }
        return "";
    }

    @Override
    protected String parseFirstValidAd(String json) {
        // Items are checked in list order, and the first that passes both isInTimeRange and
        // isImageAdAllowed wins. For example, with three ads where only the second is in its time
        // window and allowed, the second is returned. If none passes, the result is "".
        List<ADDetailBean> adDetailList = new Gson().fromJson(json, new TypeToken<List<ADDetailBean>>() {
        }.getType());
        // 取第一条时间合适的广告
        for (ADDetailBean item : adDetailList) {
            if (isInTimeRange(item) && isImageAdAllowed(item)) {
                if (isInstallableAd(item)) {
                    return toAdMediaJson(item);
                } else {
                    return toAdMediaJson(item);
                }
            }
        }
        return "";
    }

    @Override
    protected void onShowAd(ADDetailBean adDetailBean) {
    }

    @Override
    public String toAdMediaJson(ADDetailBean adDetailBean) {
        // Copies the fields a banner needs, with openUrl going into appLink and the image path
        // taken from getImagePath, then serializes the bean and logs the JSON.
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
        adMediaBean.setIsSystemBrowser(adDetailBean.getIsSystemBrowser());
        String str = new Gson().toJson(adMediaBean);
        Logger.log(logTag, "str = " + str);
        return str;
    }
}
