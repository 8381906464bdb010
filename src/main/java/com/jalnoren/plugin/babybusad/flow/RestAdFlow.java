/*
 * Loads, caches and serves rest ads that need three local assets before they can be shown: a
 * background image chosen by orientation, an audio zip unpacked into <adDir>/zip, and a left image
 * that is required only when the open type is not supported. onJsonParsed keeps the
 * region-filtered ads when the rest switch is on and AdRules does not block, and cacheAds stores
 * them under the "ad" type. onShowAd starts one download for each missing asset, and each
 * completion calls onAssetReady, which calls showNextAssemble once all three checks pass.
 * getAdJson reads the stored list from prefs and returns the first ad that is in its time range,
 * allowed and fully ready, as LocalADBean JSON with local file paths.
 */
package com.jalnoren.plugin.babybusad.flow;

import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.bean.LocalADBean;
import com.jalnoren.core.AdRules;
import com.jalnoren.core.AdSwitchChecker;
import com.jalnoren.core.ExternalFileUtil;
import com.jalnoren.core.FileNameUtil;
import com.jalnoren.core.FileUtil;
import com.jalnoren.core.Logger;
import com.jalnoren.core.PrefsUtil;
import com.jalnoren.core.ZipUtil;
import com.jalnoren.core.download.DownloadManager;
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
 * 广告流程--休息广告
 * <p>
 * 获取并缓存休息广告列表
 */
public class RestAdFlow extends AbstractAdLoader {


    public RestAdFlow() {
        // The tag and channel are plain per-flow fields, and the channel ends in a slash.
        logTag = "ad = " + "休息";
        channel = "rest/";
        initKeys(10);
    }

    @Override
    protected void onJsonParsed(ADJsonBean bean) {
        // Both conditions must hold; otherwise adPendingList is not reassigned and keeps whatever
        // it already held.
        if (AdSwitchChecker.isRestAdEnabled() && !AdRules.isBlocked()) {
            adPendingList = filterAdsByRegion(bean.getAd());
        }
    }

    @Override
    protected void onAdsAssembled() {
        cacheAds();
    }

    @Override
    protected void onShowAd(ADDetailBean bean) {
        // The log line says the file is missing because onShowAd is reached for ads whose assets
        // are not all present, and it dumps the whole bean as JSON.
        Logger.debug(logTag, "文件不存在" + " json = " + new Gson().toJson(bean, ADDetailBean.class));

        // Each of the three assets is fetched independently, and only if missing. Whichever
        // download finishes last calls onAssetReady, which advances only when all three are present.
        if (!isBgReady(bean)) downloadBackground(bean);
        // The sound check looks at the unzip destination <adDir>/zip, not at the archive, because
        // the archive is deleted after unpacking.
        if (!checkLocalFileValid(bean, getAdDir(bean) + "/zip")) downloadSound(bean);
        // When the open type is supported, isOpenReady is already true and the left image is never
        // downloaded.
        if (!isOpenReady(bean)) downloadLeftImage(bean);

    }

    @Override
    protected void cacheAds() {
        // When isNotEmpty reports the list as empty, nothing is added and the cache keeps its
        // earlier entries.
        if (isNotEmpty(adPendingList)) {
            addAdsWithType(adPendingList, "ad");
        }
    }

    @Override
    protected boolean needsDownload(ADDetailBean bean) {
        // A download is needed when any one of the three asset checks fails, so a single missing
        // asset sends the ad to onShowAd again.
        return !isAllReady(bean);
    }

    /*----------------------打开类型支持-------------------------*/
    private boolean isOpenReady(ADDetailBean bean) {
        // A supported open type makes the left image optional; otherwise the left image file must
        // exist in the ad directory.
        return AdSwitchChecker.isOpenTypeSupported(bean.getOpenType()) || isLeftImageReady(bean);
    }

    final void onAssetReady(ADDetailBean bean) {
        // These are the same three checks as isAllReady, without logging, so the flow advances
        // only after the last missing asset arrives, whichever download that is.
        if (checkLocalFileValid(bean, getAdDir(bean) + "/zip") && isOpenReady(bean) && isBgReady(bean)) {
            showNextAssemble();
        }
    }
    /*----------------------打开类型支持结束-------------------------*/

    /*----------------------下载-------------------------*/
    private void downloadSound(final ADDetailBean bean) {
        // The audio URL is the source of the zip, so "sound" here means the whole unpacked
        // archive.
        downloadAdFile(bean, bean.getAudio(), new AdDownloadCallback() {

            @Override
            public void onStart(ADDetailBean bean) {
                Logger.debug(logTag, "下载zip");
                // The start event is reported with the ad id and the flag set to true.
                AdStatistics.getInstance().reportEventWithFlag(
                        "e5c7f4951a794778ae0102a1158fa5f7", bean.getId(), true);
            }

            @Override
            public void onSuccess(final ADDetailBean bean, DownloadResult result) {
                AdStatistics.getInstance().reportEventWithFlag(
                        "e01aaacf48594dbd9d3573036f006ad8", bean.getId(), true);
                // The archive is expected at <adDir>/<zipName>; if downloadAdFile saved it under
                // another name, the unzip throws and the callback never fires.
                unzipAdFile(getAdDir(bean) + "/" + bean.getZipName(), bean, new AdFileCallback() {
                    @Override
                    public void onResult(ADDetailBean unzipped) {
                        Logger.debug(logTag, "zip 解压成功");
                        // The modification time is saved for the same <adDir>/zip path that
                        // checkLocalFileValid is given in the sound check.
                        saveModifiedTime(bean, getAdDir(bean) + "/zip");
                        onAssetReady(unzipped);
                    }
                });
            }

            @Override
            public void onFailure(ADDetailBean failedBean, DownloadResult result) {
                // On failure onAssetReady is not called, so this ad does not advance the flow until
                // the next attempt.
                Logger.debug(logTag, "zip 下载失败 url = " + bean.getAudio());
            }
        });
    }

    private void downloadBackground(final ADDetailBean bean) {
        downloadAdImage(bean, new AdDownloadCallback() {
            @Override
            public void onStart(ADDetailBean bean) {
            }

            @Override
            public void onSuccess(ADDetailBean downloaded, DownloadResult result) {
                // Only the log uses getImage; the readiness check goes through getImageUrl, which
                // depends on orientation.
                Logger.debug(logTag, "bg 下载成功 url = " + bean.getImage());
                // The background may finish before or after the others; onAssetReady decides whether
                // everything is ready.
                onAssetReady(downloaded);
            }

            @Override
            public void onFailure(ADDetailBean failedBean, DownloadResult result) {
                Logger.debug(logTag, "bg 下载失败 url = " + bean.getImage());
            }
        });
    }

    private void downloadLeftImage(final ADDetailBean bean) {
        // If the network is not allowed, nothing is fetched, so an ad with an unsupported open
        // type stays not ready until a later call.
        if (!isNetworkAllowed(bean)) return;
        // Task creation runs on a new thread, so onAssetReady can be reached from a background
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The URL is picBaseUrl joined directly to the left image name, for example base
                // "B/" with "l.png" gives "B/l.png", so the base must end in a separator.
                final String leftImgUrl = AdPromoteManager.getInstance().picBaseUrl + bean.getLeftImage();
                // The task saves into getAdDir(bean), the same directory that isLeftImageReady
                // checks.
                DownloadManager.getInstance().startTask(
                        DownloadManager.getInstance().createTask(leftImgUrl, null, null, getAdDir(bean)),
                        new DownloadManager.DownloadListener() {
                    @Override
                    public void onStatusChanged(DownloadResult downloadResult) {
                        // 状态 5：下载成功，4：下载失败
                        if (downloadResult.status == 5) {
                            Logger.debug(logTag, "leftimage 下载成功");
                            // Any status other than 5 or 4 is ignored, so progress updates do
                            // nothing here.
                            onAssetReady(bean);
                        } else if (downloadResult.status == 4) {
                            Logger.debug(logTag, "leftimage 下载失败 url = " + leftImgUrl);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public String getImageFilePath(ADDetailBean data) {
        // In portrait the vertical image name is used and in landscape the normal one, each
        // prefixed by picBaseUrl with no separator added.
        String zipname = App.get().isPortrait ? data.getVerticalImage() : data.getImage();
        return AdPromoteManager.getInstance().picBaseUrl + zipname;
    }
    /*----------------------下载结束-------------------------*/

    /*----------------------就绪判断-------------------------*/
    private boolean isAllReady(ADDetailBean bean) {
        // All three checks are computed before they are combined so that each result is logged,
        // even when an earlier one has already failed.
        boolean mBgResult = isBgReady(bean);
        boolean mSoundResult = checkLocalFileValid(bean, getAdDir(bean) + "/zip");
        boolean mLeftImageResult = isOpenReady(bean);
        Logger.debug(logTag, "mBgResult = " + mBgResult);
        Logger.debug(logTag, "mSoundResult = " + mSoundResult);
        Logger.debug(logTag, "mLeftImageResult = " + mLeftImageResult);
        return mBgResult && mSoundResult && mLeftImageResult;
    }

    @Override
    public void unzipAdFile(String filePath, ADDetailBean bean, final AdFileCallback callback) {
        Logger.debug(logTag, "upZip 解压 path = " + filePath);
        // The trailing slash marks the path as a directory for the clear and unzip calls.
        final String dir = getAdDir(bean) + "/zip/";
        // Any exception is only printed, and callback.onResult is skipped, so the sound asset
        // never reports ready for this attempt.
        try {
            // 按存储方式清空解压目录
            if (App.useExternalFiles) {
                // The target folder is emptied first so that files from an earlier unzip do not
                // mix with the new contents.
                FileUtil.clearFolder(dir);
            } else {
                FileUtil.clearFolderCompat(dir);
            }
            ZipUtil.unzip(filePath, dir);
            // The archive is deleted with the helper that matches the storage mode, the same way
            // the folder was cleared.
            if (App.useExternalFiles) {
                ExternalFileUtil.deleteFile(filePath);
            } else {
                FileUtil.deleteFile(filePath);
            }
            Logger.debug(logTag, "zip 删除");
            // The callback runs only after the unzip and the delete have both finished without
            // throwing.
            callback.onResult(bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isBgReady(ADDetailBean bean) {
        // The name is taken from the orientation-dependent URL, so rotating the device can change
        // whether the background counts as ready.
        return FileUtil.exists(getAdDir(bean) + "/" + FileNameUtil.getFileName(getImageUrl(bean)));
    }

    private boolean isLeftImageReady(ADDetailBean bean) {
        return FileUtil.exists(getAdDir(bean) + "/" + FileNameUtil.getFileName(bean.getLeftImage()));
    }

    @Override
    public void saveLocalTimeInfo(ADDetailBean bean) {
        // This uses the same <adDir>/zip path as downloadSound's success callback, so both record
        // the time for the same folder.
        saveModifiedTime(bean, getAdDir(bean) + "/zip");
    }
    /*----------------------就绪判断结束-------------------------*/

    /*----------------------数据获取-------------------------*/
    @Override
    public String getAdJson() {
        if (AdSwitchChecker.isRestAdEnabled()) {
            // The saved list is read under adKey, and an empty or missing value makes the method
            // return "".
            String jsonString = PrefsUtil.getString(adKey, "");
            if (!TextUtils.isEmpty(jsonString)) {
                return parseFirstValidAd(jsonString);
            }
        }
        return "";
    }

    @Override
    protected String parseFirstValidAd(String jsonString) {
        Type listType = new TypeToken<List<ADDetailBean>>() {
        }.getType();
        List<ADDetailBean> adList = new Gson().fromJson(jsonString, listType);
        // Ads are tried in stored order, and the first one that passes wins.
        for (ADDetailBean bean : adList) {
            // The checks short-circuit from left to right, so isAllReady and its file checks and
            // logging run only for ads that are in range and allowed.
            if (isInTimeRange(bean) && isImageAdAllowed(bean) && isAllReady(bean)) {
                final String dir = getAdDir(bean);
                LocalADBean localADBean = new LocalADBean();
                localADBean.setAdId(bean.getId());
                localADBean.setFolderPath(dir);
                localADBean.setExposureUrl(bean.getExposureUrl());
                localADBean.setVertiserId(bean.getVertiserId());
                // The image path is local: the ad directory plus the file name of the
                // orientation-dependent URL, matching what isBgReady checks.
                localADBean.setImage(dir + "/" + FileNameUtil.getFileName(getImageUrl(bean)));
                localADBean.setOpenUrl(bean.getOpenUrl());
                localADBean.setIsSystemBrowser(bean.getIsSystemBrowser());
                localADBean.setAppName(bean.getAppName());
                localADBean.setAppKey(bean.getAppKey());
                // The left image path is filled in even when the open type is supported and the
                // file may not exist.
                localADBean.setLeftImage(dir + "/" + FileNameUtil.getFileName(bean.getLeftImage()));
                localADBean.setOpenType(bean.getOpenType());
                Logger.debug(logTag, "获取数据 ＝ " + new Gson().toJson(localADBean));
                return new Gson().toJson(localADBean);
            }
        }
        Logger.debug(logTag, "获取数据 ＝ ");
        // The method returns "" when no stored ad passes all three checks.
        return "";
    }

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
        // Both an audio URL and an image for the current orientation are required; for example, a
        // portrait ad with a vertical image but no audio returns false.
        boolean hasAudio = !TextUtils.isEmpty(bean.getAudio());
        boolean hasImage;
        if (App.get().isPortrait) {
            hasImage = !TextUtils.isEmpty(bean.getVerticalImage());
        } else {
            hasImage = !TextUtils.isEmpty(bean.getImage());
        }
        return hasImage && hasAudio;
    }
    /*----------------------数据获取结束-------------------------*/
}
