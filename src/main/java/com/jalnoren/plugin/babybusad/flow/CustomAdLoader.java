/*
 * Handles welcome-screen custom ads delivered as zip packages. Unless ads are disabled, parsed
 * server JSON is filtered by region into the pending list and cached. Showing an ad downloads its
 * pzip file, unzips it on a new thread into a folder named after the ad's ident, stores the
 * folder's modified time together with the ad's update time in prefs, and then assembles the next
 * ad. getAdJson returns the first stored ad that is in its time range and has valid unpacked
 * files, as LocalADBean JSON. needsDownload is the inverse of that file check, so ads that are
 * already unpacked are not downloaded again.
 */
package com.jalnoren.plugin.babybusad.flow;

import android.text.TextUtils;

import com.jalnoren.bean.LocalADBean;
import com.jalnoren.core.AdRules;
import com.jalnoren.core.AdSwitchChecker;
import com.jalnoren.core.AppUtils;
import com.jalnoren.core.FileUtil;
import com.jalnoren.core.Logger;
import com.jalnoren.core.PathUtil;
import com.jalnoren.core.PrefsUtil;
import com.jalnoren.core.ZipUtil;
import com.jalnoren.core.download.DownloadResult;
import com.jalnoren.plugin.babybusad.bean.ADDetailBean;
import com.jalnoren.plugin.babybusad.bean.ADJsonBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;

/**
 * 描述:欢迎自定义
 */
public class CustomAdLoader extends AbstractAdLoader {

    public CustomAdLoader() {
        logTag = "产品定制";
        channel = "welcome/";
        super.initKeys(11);
    }

    @Override
    protected void onJsonParsed(ADJsonBean adJsonBean) {
        // When ads are disabled, adPendingList keeps whatever it held before.
        if (!AdRules.isAdDisabled()) {
            adPendingList = filterAdsByRegion(adJsonBean.getAd());
        }
    }

    @Override
    protected void onAdsAssembled() {
        cacheAds();
    }

    @Override
    protected void onShowAd(final ADDetailBean bean) {
        downloadAdFile(bean, bean.getPzip(), new AdDownloadCallback() {
            @Override
            public void onStart(ADDetailBean bean) {
            }

            @Override
            public void onSuccess(ADDetailBean bean, DownloadResult result) {
                AdFileCallback callback = new AdFileCallback() {
                    @Override
                    public void onResult(ADDetailBean unzippedBean) {
                        // The unpacked folder's timestamp is saved before the next ad is
                        // assembled; both run on the unzip thread.
                        saveModifiedTime(unzippedBean, getAdDir(bean));
                        showNextAssemble();
                    }
                };
                // Only the download's file path is passed here; unzipAdFile appends ".zip" itself.
                unzipAdFile(result.filePath, bean, callback);
            }

            @Override
            public void onFailure(ADDetailBean bean, DownloadResult result) {
                showNextAssemble();
            }
        });
    }

    @Override
    public void unzipAdFile(String filePath, final ADDetailBean bean, final AdFileCallback callback) {
        // For example, "/x/ad1" becomes "/x/ad1.zip".
        final String zipPath = filePath + ".zip";
        Logger.log(logTag, "upZip 解压 path = " + zipPath);
        // Unzipping runs on a new thread and the callback fires on that thread. On any exception
        // the zip is deleted and the next ad is assembled, as after a failed download.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ZipUtil.unzip(zipPath, getAdDir(bean));
                    // The zip is deleted before the callback, so only the unpacked folder remains.
                    FileUtil.deleteFile(zipPath);
                    callback.onResult(bean);
                    Logger.log(logTag, "zip 删除");
                } catch (Exception e) {
                    FileUtil.deleteFile(zipPath);
                    showNextAssemble();
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public String getLocalTimeInfo(ADDetailBean ad) {
        // The stored value is "modifiedTime|updateTime", or "" if nothing was ever saved for this
        // ad.
        String timeInfo = PrefsUtil.getString(getSaveKey(ad), "");
        return timeInfo;
    }

    @Override
    public void saveModifiedTime(final ADDetailBean ad, final String upZipPath) {
        AppUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                // Milliseconds become seconds, so 5000 becomes 5. A missing folder gives 0,
                // because File.lastModified returns 0 in that case.
                long time = new File(upZipPath).lastModified() / 1000;
                String modifiedTime = "" + time;
                ad.setModifiedTime(modifiedTime);
                // Saved as, for example, "5|" followed by the update time, in the same format
                // getLocalTimeInfo reads back.
                String timeInfo = ad.getModifiedTime() + "|" + ad.getUpdateTime();
                PrefsUtil.putString(getSaveKey(ad), timeInfo);
            }
        });
    }

    @Override
    public String getAdJson() {
        if (AdSwitchChecker.isAdEnabled()) {
            String localADJson = "";
            String adJson = PrefsUtil.getString(adKey, "");
            if (!TextUtils.isEmpty(adJson)) {
                // Stays "" when no stored ad qualifies.
                localADJson = parseFirstValidAd(adJson);
            }
            Logger.log(logTag, "getADData === " + localADJson);
            return localADJson;
        }
        return "";
    }

    /**
     * The first ad that is in its time range and has cached files wins, and later ads are ignored.
     * Only folder path, exposure URL, advertiser id, ad id, material, ad key and welcome status
     * are copied into the result. Returns "" if no ad qualifies.
     */
    @Override
    public String parseFirstValidAd(String adJson) {
        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<List<ADDetailBean>>() {
        }.getType();
        List<ADDetailBean> adList = gson.fromJson(adJson, type);
        for (ADDetailBean bean : adList) {
            if (isInTimeRange(bean) && isResourceCached(bean)) {
                LocalADBean localADBean = new LocalADBean();
                localADBean.setFolderPath(getAdDir(bean));
                localADBean.setExposureUrl(bean.getExposureUrl());
                localADBean.setVertiserId(bean.getVertiserId());
                localADBean.setAdId(bean.getId());
                localADBean.setPmaterial(bean.getPmaterial());
                localADBean.setAdKey(bean.getAdKey());
                localADBean.setWelcomeStatus(bean.getWelcomeStatus());
                return gson.toJson(localADBean);
            }
        }
        return "";
    }

    @Override
    public void removeLocalResources(String path) {
        Logger.log(logTag, "removeLocalResources " + path);
        FileUtil.deleteDir(path);
    }


    @Override
    protected String getAdDir(ADDetailBean bean) {
        // The folder is base path + ad folder + "welcome/" + ident, so two ads with the same ident
        // share a folder.
        return PathUtil.getBasePath() + getAdFolder() + channel + bean.getIdent();
    }

    @Override
    protected boolean needsDownload(ADDetailBean bean) {
        return !isResourceCached(bean);
    }

    private boolean isResourceCached(ADDetailBean bean) {
        boolean result = checkLocalFileValid(bean, getAdDir(bean));
        Logger.log(logTag, "result = " + result);
        return result;
    }


    @Override
    protected boolean hasImage(ADDetailBean bean) {
        // For this loader, an ad counts as having an image when it has a non-empty pzip.
        return !TextUtils.isEmpty(bean.getPzip());
    }
}
