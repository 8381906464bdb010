/*
 * Runs the MV screen ad flow, where each ad is a zip of material files that must be on disk before
 * it is served. While the MV switch is on and ads are not blocked, parsing keeps the
 * region-filtered getAd() items. needsDownload stays true until isReady finds every material file
 * present and the local record not outdated. onShowAd then downloads the zip, unzips it, saves the
 * local time info and calls showNextAssemble. getAdJson returns the first stored ad that is in
 * time, ready and network-allowed, after dropping blacklisted materials.
 */
package com.jalnoren.plugin.babybusad.flow;

import android.text.TextUtils;

import com.jalnoren.bean.LocalADBean;
import com.jalnoren.bean.MaterialBean;
import com.jalnoren.core.AdRules;
import com.jalnoren.core.AdSwitchChecker;
import com.jalnoren.core.FileUtil;
import com.jalnoren.core.Logger;
import com.jalnoren.core.download.DownloadResult;
import com.jalnoren.plugin.babybusad.bean.ADDetailBean;
import com.jalnoren.plugin.babybusad.bean.ADJsonBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Iterator;
import java.util.List;

/**
 * MV界面广告流程处理器
 * <p>
 * 处理MV界面广告的完整流程，包括：
 * <ul>
 *   <li>广告列表缓存</li>
 *   <li>广告资源下载和解压</li>
 *   <li>广告就绪状态检查</li>
 *   <li>广告数据查询</li>
 * </ul>
 */
public class MvAdProvider extends AbstractAdLoader {

    public MvAdProvider() {
        logTag = "mv界面广告";
        channel = "mv/";
        super.initKeys(16);
    }

    @Override
    protected void onJsonParsed(ADJsonBean adJsonBean) {
        if (AdSwitchChecker.isMvOn() && !AdRules.isAdBlocked()) {
            adPendingList = filterAdsByRegion(adJsonBean.getAd());
        }
    }

    @Override
    protected void onAdsAssembled() {
        cacheAds();
    }

    @Override
    protected void onShowAd(final ADDetailBean adDetailBean) {
        // Success and failure both end in showNextAssemble, so the flow continues after a failed
        // download as well.
        downloadAdFile(adDetailBean, adDetailBean.getAdZip(), new AdDownloadCallback() {
            @Override
            public void onSuccess(final ADDetailBean adDetailBean, DownloadResult info) {
                Logger.log(logTag, "info.path ==" + info.path);
                unzipAdFile(info.path, adDetailBean, new AdFileCallback() {
                    @Override
                    public void onResult(ADDetailBean adDetailBean) {
                        Logger.log(logTag, "解压成功");
                        // The time info is written only once unzipping reports a result, after the
                        // files are in place.
                        saveLocalTimeInfo(adDetailBean);
                        showNextAssemble();
                    }
                });
            }

            @Override
            public void onStart(ADDetailBean adDetailBean) {

            }

            @Override
            public void onFailure(ADDetailBean adDetailBean, DownloadResult info) {
                showNextAssemble();
            }
        });
    }

    /**
     * 素材是否都已存在，并且本地记录未过期
     *
     * @param adDetailBean 广告详情
     * @return 是否准备好
     */
    private boolean isReady(ADDetailBean adDetailBean) {
        // Any exception thrown by the checks counts as not ready, which in turn makes
        // needsDownload return true.
        try {
            return allMaterialsExist(adDetailBean) && !isLocalOutdated(adDetailBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 检查所有素材文件是否存在
     *
     * @param adDetailBean 广告详情
     * @return 是否所有素材都存在
     */
    private boolean allMaterialsExist(ADDetailBean adDetailBean) {
        List<MaterialBean> list = adDetailBean.getMvMaterialList();
        // An ad with a null or empty material list is never ready, so it is always asked to
        // download and is never served by parseFirstValidAd.
        if (list == null || list.size() <= 0) {
            return false;
        }
        
        for (MaterialBean materialBean : list) {
            if (!checkMaterialFiles(adDetailBean, materialBean)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 检查单个素材的文件是否存在
     *
     * @param adDetailBean 广告详情
     * @param materialBean 素材信息
     * @return 文件是否存在
     */
    private boolean checkMaterialFiles(ADDetailBean adDetailBean, MaterialBean materialBean) {
        String positionDir;
        // Position "1" maps to pre_paster and "2" to pause_paster; any other value, including
        // null, maps to bg_paster, all under the ad's directory.
        if ("1".equals(materialBean.getPosition())) {
            positionDir = "pre_paster";
        } else if ("2".equals(materialBean.getPosition())) {
            positionDir = "pause_paster";
        } else {
            positionDir = "bg_paster";
        }
        
        String folderPath = getAdDir(adDetailBean) + "/" + positionDir;
        // A material without file names needs no files and counts as present.
        if (TextUtils.isEmpty(materialBean.getFileName())) {
            return true;
        }
        
        // Names are comma-separated and not trimmed. For example, "a.png,b.png" at position "2"
        // checks adDir/pause_paster/a.png, then adDir/pause_paster/b.png, and the first missing
        // file returns false.
        String[] fileNames = materialBean.getFileName().split(",");
        for (String fileName : fileNames) {
            String filePath = folderPath + "/" + fileName;
            Logger.log(logTag, "filePath = " + filePath);
            if (!FileUtil.isFileExists(filePath)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String getAdJson() {
        if (AdSwitchChecker.isMvOn()) {
            String data = getStoredAdJson();
            Logger.log(logTag, "getADData === " + data);
            if (!TextUtils.isEmpty(data)) {
                return data;
            }
        }
        return "";
    }

    private String getStoredAdJson() {
        String data = getParsedAd(adKey);
        if (!TextUtils.isEmpty(data)) {
            return data;
        } else {
            return "";
        }
    }

    @Override
    protected String parseFirstValidAd(String json) {
        List<ADDetailBean> adDetailList = new Gson().fromJson(json, new TypeToken<List<ADDetailBean>>() {
        }.getType());
        // 取第一条时间合适的广告
        for (ADDetailBean item : adDetailList) {
            // Materials whose open type is blocked and whose app key is blacklisted are removed in
            // place from the item's own list. The item is returned only if at least one material
            // remains; otherwise the next item is tried.
            if (isInTimeRange(item) && isReady(item) && isNetworkAllowed(item)) {
                List<MaterialBean> list = item.getMvMaterialList();
                if (list != null && list.size() > 0) {
                    Iterator<MaterialBean> iterator = list.iterator();
                    MaterialBean materialBean;
                    while (iterator.hasNext()) {
                        materialBean = iterator.next();
                        if (AdSwitchChecker.isOpenTypeBlocked(materialBean.getOpenType())) {
                            if (AdRules.isBlacklisted(materialBean.getAppKey())) {
                                iterator.remove();
                            }
                        }
                    }
                }
                if (list != null && list.size() > 0) {
                    return toAdMediaJson(item);
                }
            }
        }
        return "";
    }

    @Override
    public String toAdMediaJson(ADDetailBean adDetailBean) {
        // The result is a LocalADBean that points at the local ad folder. It sends unlockUrl as
        // the click URL and includes the already filtered material list.
        LocalADBean info = new LocalADBean();
        info.setAdType(adDetailBean.getAdType());
        info.setFolderPath(getAdDir(adDetailBean));
        info.setExposureUrl(adDetailBean.getExposureUrl());
        info.setClickUrl(adDetailBean.getUnlockUrl());
        info.setVertiserId(adDetailBean.getVertiserId());
        info.setAdId(adDetailBean.getId());
        info.setMvMaterialList(adDetailBean.getMvMaterialList());
        String str = new Gson().toJson(info);
        Logger.log("str = " + str);
        return str;
    }

    @Override
    protected void endRequest() {
        super.endRequest();
        adRequested = false;
    }

    @Override
    protected boolean needsDownload(ADDetailBean item) {
        // A download is requested whenever isReady fails, including when every file exists but the
        // local record is outdated.
        return !isReady(item);
    }

    @Override
    protected boolean hasImage(ADDetailBean item) {
        // An item counts as having an image only when its zip address is non-empty.
        return !TextUtils.isEmpty(item.getAdZip());
    }
}
