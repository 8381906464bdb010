/*
 * Loads and serves shutdown ads, which need only a downloaded image. When the shutdown switch is
 * on, onJsonParsed fills selfAds from the common list and fallbackAds from the specage list, and
 * onAdsAssembled caches both. onShowAd downloads the image and calls showNextAssemble whether the
 * download succeeds or fails. getAdJson reads from the cache, and parseFirstValidAd returns the
 * first ad that passes both availability checks. getFallbackJson refreshes defaultAds from
 * AdConfig before reading the fallback cache.
 */
package com.jalnoren.plugin.babybusad.flow;

import com.jalnoren.config.AdConfig;
import com.jalnoren.core.AdSwitchChecker;
import com.jalnoren.core.Logger;
import com.jalnoren.core.download.DownloadResult;
import com.jalnoren.plugin.babybusad.bean.ADDetailBean;
import com.jalnoren.plugin.babybusad.bean.ADJsonBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 退屏广告流程
 */
public class ShutdownAdFlow extends AbstractAdLoader {

    public ShutdownAdFlow() {
        logTag = "退屏";
        channel = "shutdown/";
        initKeys(2);
    }

    @Override
    protected void onJsonParsed(ADJsonBean bean) {
        // When the switch is off, neither list is reassigned.
        if (AdSwitchChecker.isShutdownAdEnabled()) {
            selfAds = filterAdsWithImage(bean.getCommon());
            fallbackAds = filterAdsWithImage(bean.getSpecage());
        }
    }

    @Override
    protected void onAdsAssembled() {
        cacheSelfAds();
        cacheFallbackAds();
    }

    @Override
    protected void onShowAd(ADDetailBean bean) {
        downloadAdImage(bean, new AdDownloadCallback() {
            @Override
            public void onStart(ADDetailBean bean) {
            }

            @Override
            public void onSuccess(ADDetailBean bean, DownloadResult result) {
                Logger.debug(logTag, "图片下载完成 ＝ " + bean.getId());
                // Success and failure both call showNextAssemble, so one failed image does not
                // stop the remaining ads.
                showNextAssemble();
            }

            @Override
            public void onFailure(ADDetailBean bean, DownloadResult result) {
                Logger.debug(logTag, "图片下载失败");
                showNextAssemble();
            }
        });
    }

    /*********广告功能接口函数开始***/

    /**
     * 得到广告数据
     */
    @Override
    public String getAdJson() {
        if (AdSwitchChecker.isShutdownAdEnabled()) {
            return getAdJsonFromCache();
        }
        return "";
    }

    /**
     * 遍历第一个有效广告
     */
    @Override
    protected String parseFirstValidAd(String jsonData) {
        Type listType = new TypeToken<List<ADDetailBean>>() {
        }.getType();
        List<ADDetailBean> adList = new Gson().fromJson(jsonData, listType);
        for (ADDetailBean bean : adList) {
            // An ad must pass isAdAvailable and then isAvailableForShow; the first ad in list
            // order that passes both is returned.
            if (isAdAvailable(bean)) {
                if (isAvailableForShow(bean)) {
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
        // defaultAds is reloaded on every call, so config changes show up without rebuilding the
        // flow.
        defaultAds = AdConfig.getInstance().getShutdownDefaultAds();
        return getFallbackJsonFromCache();
    }

    /**
     * 广告结束
     */
    @Override
    protected void endRequest() {
        super.endRequest();
        // adRequested is cleared after the parent's cleanup, so the next getAdJson cycle can
        // request again.
        adRequested = false;
    }

}
