/*
 * Loads, caches and serves unlock ads whose content is a Qzip archive unpacked into the ad
 * directory. onJsonParsed keeps the region-filtered ads when the unlock switch is on and AdRules
 * does not block. onShowAd downloads the archive, unzips it, records its modification time and
 * calls showNextAssemble; a failed download also calls showNextAssemble. needsDownload and
 * parseFirstValidAd both treat an ad as present when checkLocalFileValid accepts its directory.
 * getAdJson returns the first stored ad that is in its time range, allowed and unzipped, as
 * LocalADBean JSON.
 */
package com.jalnoren.plugin.babybusad.flow;

import android.text.TextUtils;

import com.jalnoren.bean.LocalADBean;
import com.jalnoren.core.AdRules;
import com.jalnoren.core.AdSwitchChecker;
import com.jalnoren.core.Logger;
import com.jalnoren.core.PrefsUtil;
import com.jalnoren.core.download.DownloadResult;
import com.jalnoren.plugin.babybusad.bean.ADDetailBean;
import com.jalnoren.plugin.babybusad.bean.ADJsonBean;
import com.jalnoren.stats.AdStatistics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 广告流程--解锁广告
 * <p>
 * 获取并缓存解锁广告列表
 */
public class UnlockAdFlow extends AbstractAdLoader {

    public UnlockAdFlow() {
        logTag = "ad = " + "解锁";
        channel = "unlock/";
        initKeys(9);
    }

    @Override
    protected void onJsonParsed(ADJsonBean bean) {
        // When the conditions fail, adPendingList is not reassigned.
        if (AdSwitchChecker.isUnlockAdEnabled() && !AdRules.isBlocked()) {
            adPendingList = filterAdsByRegion(bean.getAd());
        }
    }

    @Override
    protected void onAdsAssembled() {
        cacheAds();
    }

    @Override
    protected void onShowAd(ADDetailBean bean) {
        Logger.debug(logTag, "文件不存在");

        downloadAdFile(bean, bean.getQzip(), new AdDownloadCallback() {
            @Override
            public void onStart(ADDetailBean bean) {
                AdStatistics.getInstance().reportEvent(
                        "5865125b5c6346cc9e16dbc39fd3746a", bean.getId());
            }

            @Override
            public void onSuccess(ADDetailBean bean, DownloadResult result) {
                AdStatistics.getInstance().reportEvent(
                        "74b93e22813344719b7d5923dd67a8ef", bean.getId());
                // Unlike the rest flow, the archive path comes from the download result rather
                // than being built from a zip name.
                unzipAdFile(result.filePath, bean, new AdFileCallback() {
                    @Override
                    public void onResult(ADDetailBean bean) {
                        Logger.debug(logTag, "解压成功");
                        // The time is saved on the ad directory itself, the same path that
                        // isUnzipped checks.
                        saveModifiedTime(bean, getAdDir(bean));
                        showNextAssemble();
                    }
                });
            }

            @Override
            public void onFailure(ADDetailBean bean, DownloadResult result) {
                // On failure the flow moves on to the next ad without unzipping.
                showNextAssemble();
            }
        });
    }

    @Override
    protected boolean needsDownload(ADDetailBean bean) {
        return !isUnzipped(bean);
    }

    private boolean isUnzipped(ADDetailBean bean) {
        return checkLocalFileValid(bean, getAdDir(bean));
    }

    @Override
    public String getAdJson() {
        if (AdSwitchChecker.isUnlockAdEnabled()) {
            String jsonString = PrefsUtil.getString(adKey, "");
            if (!TextUtils.isEmpty(jsonString)) {
                return parseFirstValidAd(jsonString);
            }
        }
        return "";
    }

    /*----------------------数据获取-------------------------*/
    @Override
    public String parseFirstValidAd(String jsonString) {
        Type listType = new TypeToken<List<ADDetailBean>>() {
        }.getType();
        List<ADDetailBean> adList = new Gson().fromJson(jsonString, listType);
        for (ADDetailBean bean : adList) {
            // The checks short-circuit, so the file check runs only for ads that are in range and
            // allowed.
            if (isInTimeRange(bean) && isImageAdAllowed(bean) && isUnzipped(bean)) {
                LocalADBean localADBean = new LocalADBean();
                localADBean.setFolderPath(getAdDir(bean));
                localADBean.setQbank(bean.getQbank());
                localADBean.setExposureUrl(bean.getExposureUrl());
                // The click URL is filled from the unlock URL.
                localADBean.setClickUrl(bean.getUnlockUrl());
                localADBean.setVertiserId(bean.getVertiserId());
                localADBean.setAdId(bean.getId());
                return new Gson().toJson(localADBean);
            }
        }
        // 当前配置的广告都无效
        return "";
    }

    @Override
    protected boolean hasImage(ADDetailBean bean) {
        // Here, having an image means having a Qzip URL.
        return !TextUtils.isEmpty(bean.getQzip());
    }
}
