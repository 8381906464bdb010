/*
 * Serves the MV screen recommendation: one self ad whose image is downloaded to local storage.
 * With the switch on, parsing keeps the common items that have images. cacheSelfAds adds only the
 * first of them to allAds, tagged with the ad type "selfad". onShowAd downloads the image and
 * continues with showNextAssemble on success or failure. getAdJson reads the list stored under
 * selfAdKey and returns the first item whose image is cached.
 */
package com.jalnoren.plugin.babybusad.flow;

import android.text.TextUtils;

import com.jalnoren.bean.LocalADBean;
import com.jalnoren.core.AdSwitchChecker;
import com.jalnoren.core.Logger;
import com.jalnoren.core.download.DownloadResult;
import com.jalnoren.plugin.babybusad.bean.ADDetailBean;
import com.jalnoren.plugin.babybusad.bean.ADJsonBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * MV界面推荐广告流程处理器
 * <p>
 * 处理MV界面推荐广告的完整流程，包括：
 * <ul>
 *   <li>自家广告列表缓存</li>
 *   <li>广告图片下载和缓存</li>
 *   <li>广告数据查询</li>
 * </ul>
 */
public class MvRecommendAdProvider extends AbstractAdLoader {

    public MvRecommendAdProvider() {
        logTag = "mv推荐";
        channel = "mvre/";
        super.initKeys(13);
    }

    @Override
    protected void onJsonParsed(ADJsonBean adJsonBean) {
        if (AdSwitchChecker.isMvRecommendOn()) {
            selfAds = filterAdsWithImage(adJsonBean.getCommon());
        }
    }

    @Override
    protected void onAdsAssembled() {
        cacheSelfAds();
    }

    @Override
    protected void onShowAd(ADDetailBean adDetailBean) {
        // The log says the file is missing, but this method does not check for the file itself.
        Logger.log(logTag, "文件不存在");
        downloadAdImage(adDetailBean, new AdDownloadCallback() {
            @Override
            public void onSuccess(ADDetailBean adDetailBean, DownloadResult info) {
                Logger.log(logTag, "图片下载完成 ＝ " + adDetailBean.getId());
                showNextAssemble();
            }

            @Override
            public void onStart(ADDetailBean adDetailBean) {

            }

            @Override
            public void onFailure(ADDetailBean adDetailBean, DownloadResult info) {
                Logger.log(logTag, "图片下载失败");
                showNextAssemble();
            }
        });
    }

    @Override
    public void cacheSelfAds() {
        // Only the first self ad is used and the rest are ignored; a null first element adds
        // nothing to allAds.
        if (isNotEmpty(selfAds) && selfAds.size() > 0) {
            ADDetailBean adDetailBean = selfAds.get(0);
            if (adDetailBean != null) {
                // 返回自家广告的时候设置类型
                adDetailBean.setAdType("selfad");
                allAds.add(adDetailBean);
            }
        }
    }

    @Override
    public String getAdJson() {
        if (AdSwitchChecker.isMvRecommendOn()) {
            String getData = readFromStore(selfAdKey);
            Logger.log(logTag, "getData = " + getData);
            // When the switch is off or nothing is stored, the result is "" without any parsing.
            if (!TextUtils.isEmpty(getData)) {
                return parseFirstValidAd(getData);
            }
        }
        return "";
    }

    @Override
    public String parseFirstValidAd(String jsonStr) {
        List<ADDetailBean> adDetailBeanList = new Gson().fromJson(jsonStr, new TypeToken<List<ADDetailBean>>() {
        }.getType());
        // 取第一条缓存成功的
        for (ADDetailBean item : adDetailBeanList) {
            // Here items are checked only for a cached image, not for a time range.
            if (isImageCached(item)) {
                return toAdMediaJson(item);
            }
        }
        return "";
    }

    @Override
    public String toAdMediaJson(ADDetailBean adDetailBean) {
        LocalADBean adMediaBean = new LocalADBean();

        adMediaBean.setAdId(adDetailBean.getId());
        // The image field holds the path returned by getLocalPath.
        adMediaBean.setImage(getLocalPath(adDetailBean));
        adMediaBean.setAppName(adDetailBean.getAppName());
        adMediaBean.setAppKey(adDetailBean.getAppKey());
        adMediaBean.setOpenType(adDetailBean.getOpenType());
        adMediaBean.setAppLink(adDetailBean.getOpenUrl());

        Logger.log(logTag, "获取数据 ＝ " + new Gson().toJson(adMediaBean));
        // The bean is serialized twice, once for the log and once for the return value.
        return new Gson().toJson(adMediaBean);
    }
}
