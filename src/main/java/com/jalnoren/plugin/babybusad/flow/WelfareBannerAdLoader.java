/*
 * Supplies welfare banner ads. Unless ads are disabled, parsed server JSON is filtered by region
 * into the pending list, and caching copies every in-date-range pending ad into allAds with type
 * "ad", with no quota or app-key check. Assembly delegates to saveFullScreenAds, and showing an ad
 * does nothing. getAdJson reads the stored list, keeps ads that are in their time range and
 * allowed as image ads, drops direct-open ads whose app key is blocked, and returns the rest as
 * ADMediaBean JSON.
 */
package com.jalnoren.plugin.babybusad.flow;

import android.text.TextUtils;

import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.core.AdRules;
import com.jalnoren.core.AdSwitchChecker;
import com.jalnoren.core.Logger;
import com.jalnoren.core.PrefsUtil;
import com.jalnoren.plugin.babybusad.bean.ADDetailBean;
import com.jalnoren.plugin.babybusad.bean.ADJsonBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class WelfareBannerAdLoader extends AbstractAdLoader {

    public WelfareBannerAdLoader() {
        logTag = "福利banner";
        channel = "welfarebanner/";
        super.initKeys(18);
    }

    @Override
    protected void onJsonParsed(ADJsonBean adJsonBean) {
        if (!AdRules.isAdDisabled()) {
            adPendingList = filterAdsByRegion(adJsonBean.getAd());
        }
    }

    @Override
    protected void onAdsAssembled() {
        cacheAds();
    }

    /**
     * Nothing is downloaded when an ad is shown.
     */
    @Override
    protected void onShowAd(ADDetailBean bean) {
    }

    @Override
    protected void cacheAds() {
        // Skips the copy entirely when the pending list is empty.
        if (isNotEmpty(adPendingList)) {
            addAdsInRange(adPendingList, "ad");
        }
    }

    @Override
    protected void assembleAds() {
        saveFullScreenAds();
    }

    /**
     * Unlike the corner loader, there is no count limit and no app-key dedup here; only in-range
     * ads get their type set.
     */
    private void addAdsInRange(List<ADDetailBean> list, String type) {
        for (ADDetailBean bean : list) {
            boolean inDateRange = AdSwitchChecker.isInDateRange(bean.getStartTime(), bean.getEndTime());
            if (inDateRange) {
                bean.setAdType(type);
                allAds.add(bean);
            }
        }
    }

    @Override
    public String getAdJson() {
        // Returns "" when the welfare switch is off.
        if (!AdSwitchChecker.isWelfareEnabled()) {
            return "";
        }
        List<ADMediaBean> mediaBeans = new ArrayList<>();
        String adJson = PrefsUtil.getString(adKey, "");
        if (!TextUtils.isEmpty(adJson)) {
            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<List<ADDetailBean>>() {}.getType();
            List<ADDetailBean> localAds = gson.fromJson(adJson, type);
            if (localAds != null && localAds.size() > 0) {
                for (ADDetailBean bean : localAds) {
                    if (isInTimeRange(bean) && isImageAdAllowed(bean)) {
                        // The blocked-app-key check applies only to direct-open ads; other open
                        // types pass without it.
                        if (AdSwitchChecker.isDirectOpenType(bean.getOpenType())) {
                            if (!AdRules.isBlockedAppKey(bean.getAppKey())) {
                                mediaBeans.add(toMediaBean(bean));
                            }
                        } else {
                            mediaBeans.add(toMediaBean(bean));
                        }
                    }
                }
            }
        }
        // Returns "" rather than "[]" when no ad passed the filters.
        if (mediaBeans.size() > 0) {
            Gson gson = new Gson();
            String data = gson.toJson(mediaBeans);
            Logger.log(logTag, "getData = " + data);
            return data;
        } else {
            Logger.log(logTag, "getData = null");
        }
        return "";
    }


    /**
     * Returns null for a null bean. The open URL is copied into appLink and the banner title into
     * title; the image path and video come from getImagePath and getVideoUrl.
     */
    private ADMediaBean toMediaBean(ADDetailBean bean) {
        ADMediaBean mediaBean = null;
        if (bean != null) {
            mediaBean = new ADMediaBean();
            mediaBean.setAdType(bean.getAdType());
            mediaBean.setVertiserId(bean.getVertiserId());
            mediaBean.setAppKey(bean.getAppKey());
            mediaBean.setAppName(bean.getAppName());
            mediaBean.setAppLink(bean.getOpenUrl());
            mediaBean.setAppImagePath(getImagePath(bean));
            mediaBean.setOpenType(bean.getOpenType());
            mediaBean.setAdID(bean.getId());
            mediaBean.setMediaType(bean.getMediaType());
            mediaBean.setVideoType(bean.getVideoType());
            mediaBean.setVideoTime(bean.getVideoTime());
            mediaBean.setIqyId(bean.getIqyId());
            mediaBean.setVideo(getVideoUrl(bean));
            mediaBean.setTitle(bean.getBannerTitle());
            mediaBean.setAppSize(bean.getAppSize());
            mediaBean.setClickUrl(bean.getClickUrl());
            mediaBean.setExposureUrl(bean.getExposureUrl());
            mediaBean.setPosition(bean.getPosition());
            mediaBean.setIsSystemBrowser(bean.getIsSystemBrowser());
            mediaBean.setUpdateTime(bean.getUpdateTime());
        }
        return mediaBean;
    }


    @Override
    protected void endRequest() {
        // The base handling runs first, then adRequested is cleared.
        super.endRequest();
        this.adRequested = false;
    }
}
