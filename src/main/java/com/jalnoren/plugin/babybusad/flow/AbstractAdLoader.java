/*
 * Loads the ads for one position. It builds per-position store keys, then obtains JSON ad data,
 * either from server info passed in or from a file already on disk. When the update time changes
 * it downloads and unzips the JSON, parses it, and sorts the ads into full-screen, banner, video
 * and image groups, each compared with and written back to its cached copy. Subclasses supply
 * parsing, assembly and display through onJsonParsed, onAdsAssembled and onShowAd, and may
 * override endRequest and getFallbackJson. initKeys must run before loadAds, and loadAds proceeds
 * only once per instance because this class never clears adRequested. Publish mode picks external
 * paths and cache stores, otherwise local paths and PrefsUtil; black lists and show counters
 * decide which cached ads getAdJson and getRecommendAdJson may return.
 */
package com.jalnoren.plugin.babybusad.flow;

import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.app.AppConfig;
import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.bean.DefaultDataBean;
import com.jalnoren.bridge.LogBridge;
import com.jalnoren.core.AdPosUtils;
import com.jalnoren.core.AdRules;
import com.jalnoren.core.AdSwitchChecker;
import com.jalnoren.core.AgeUtil;
import com.jalnoren.core.AppUtils;
import com.jalnoren.core.CacheStore;
import com.jalnoren.core.ExternalFileUtil;
import com.jalnoren.core.FileNameUtil;
import com.jalnoren.core.FileUtil;
import com.jalnoren.core.IoUtil;
import com.jalnoren.core.Logger;
import com.jalnoren.core.NetworkChecker;
import com.jalnoren.core.PackageUtil;
import com.jalnoren.core.PrefsUtil;
import com.jalnoren.core.ZipUtil;
import com.jalnoren.core.download.BlackListManager;
import com.jalnoren.core.download.DownloadManager;
import com.jalnoren.core.download.DownloadManager.DownloadListener;
import com.jalnoren.core.download.DownloadResult;
import com.jalnoren.plugin.babybusad.PluginJalnorenAd;
import com.jalnoren.plugin.babybusad.bean.ADDetailBean;
import com.jalnoren.plugin.babybusad.bean.ADJsonBean;
import com.jalnoren.plugin.babybusad.bean.BlackAppBean;
import com.jalnoren.plugin.babybusad.bean.JsonInfoBean;
import com.jalnoren.plugin.babybusad.bean.RegionListBean;
import com.jalnoren.plugin.babybusad.cache.AdCacheManager;
import com.jalnoren.plugin.babybusad.promote.AdPromoteManager;
import com.jalnoren.stats.AdStatistics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 业务说明：广告加载的基类
 * 根据广告位置获取对应的json信息，把json数据组装成一个集合，
 * 然后再把这个集合进行筛选有效的广告
 */
public abstract class AbstractAdLoader {

    /**
     * 广告位置
     */
    protected String channel;
    /**
     * Numeric position set by initKeys; it is built into every store key and passed to
     * AdSwitchChecker when an ad download is requested, loaded or fails.
     */
    private int adPosition;

    /**
     * Base name from AdPromoteManager.buildCacheKey(position); the JSON that is checked and read
     * is always folderPath + jsonFileName + ".json".
     */
    private String jsonFileName;
    /**
     * Store key for the update time of the last JSON archive that unzipped successfully;
     * needsJsonUpdate compares it with the server's value.
     */
    private String jsonSaveKey;
    /**
     * Folder below the storage root, set by setJsonPaths; the existence check in checkJsonExists
     * uses it directly.
     */
    private String relativePath;
    /**
     * Full folder path, root plus relativePath; it is the unzip target, the location of the JSON
     * file, and what gets deleted when the data is stale or unreadable.
     */
    private String folderPath;
    /**
     * Set only by handleJsonInfo; downloadJsonZip, unzipJsonFile and saveUpdateTime read it, so
     * they only work after server info has been handled.
     */
    private JsonInfoBean jsonInfo;
    /**
     * Store keys built by initKeys; for position 3 and a userAge that prints as 2 they are "ad_3",
     * "selfad_3_0", "selfad_3_2" and "selfad_independent_3".
     */
    String adKey, selfAdKey, selfAdDataKey, independentSelfAdKey;
    public String logTag;
    /**
     * allAds is recreated by resetAdList, filled by addAdsWithType and split by assembleAds; the
     * cache* methods and processBlackList read adPendingList, selfAds, fallbackAds and
     * independentAds.
     */
    List<ADDetailBean> allAds, adPendingList, selfAds, videoAds, imageAds, fallbackAds, independentAds;
    List<DefaultDataBean> defaultAds;
    /**
     * assembleList receives ads whose local file is absent, appended in full-screen, banner, video
     * and image order; showFirstAssemble and showNextAssemble walk it.
     */
    private List<ADDetailBean> bannerAds, assembleList;
    List<ADDetailBean> fullScreenAds;
    /**
     * Keys of the self-ad black list, a JSON list of ident and update time pairs, and of the
     * default-ad black list, a JSON list of bare idents.
     */
    private String selfBlackListKey, defaultBlackListKey;
    /**
     * adLimit and selfAdLimit cap how many in-time and not-yet-started ads addAdsWithType puts
     * into allAds; adCount and selfAdCount are the running totals, zeroed by resetAdList.
     */
    int adLimit, adCount, selfAdLimit, selfAdCount;
    ADDetailBean currentAd;
    /**
     * Cursor into assembleList: showFirstAssemble sets it to 0 and each showNextAssemble call adds
     * one before reading.
     */
    private int assembleIndex;
    /**
     * 是否已经请求
     */
    boolean adRequested = false;

    /**
     * 初始化相关key
     *
     * @param position 广告位置
     */
    protected void initKeys(int position) {
        adPosition = position;
        adKey = "ad_" + position;

        // The fixed "_0" suffix makes this key independent of age, unlike selfAdDataKey on the
        // next line, which uses the current userAge.
        selfAdKey = "selfad_" + position + "_0";

        selfAdDataKey = "selfad_" + position + "_" + AdPromoteManager.getInstance().userAge;

        independentSelfAdKey = "selfad_independent_" + position;

        // Both black-list keys are read through readStoreValue and written through
        // AdPromoteManager.saveCache or removed through removeKey.
        selfBlackListKey = "bl_self_" + position;

        defaultBlackListKey = "bl_def_" + position;

        // Must be assigned before jsonSaveKey, which is built from it; e.g. a cache key "k" gives
        // the save key "json_save_k".
        jsonFileName = AdPromoteManager.getInstance().buildCacheKey(position);

        jsonSaveKey = "json_save_" + jsonFileName;

        // Limits are set last; isListFull checks allAds against adLimit + selfAdLimit.
        initLimits(position);
    }

    /**
     * Each position gets one self-ad slot; position 4 allows four regular ads and every other
     * position two, so the total capacity is 5 or 3.
     */
    private void initLimits(int position) {
        selfAdLimit = 1;
        if (4 == position) {
            adLimit = 4;
        } else {
            adLimit = 2;
        }
    }

    /**
     * 加载广告列表信息
     */
    public void loadAds(JsonInfoBean jsonInfoBean) {
        // The flag is read twice; the first read only feeds the log.
        Logger.log(logTag, "canRequestAdList =" + canRequestAdList());
        // Once markRequesting has run, any further call returns here without touching the lists or
        // files.
        if (!canRequestAdList()) {
            return;
        }
        markRequesting();
        // Paths must be set before either branch, since the download, the unzip target and the
        // existence check all use relativePath and folderPath.
        setJsonPaths();
        // allAds and both counters are cleared before any parsing, so a fresh load never appends
        // to the previous load's ads.
        resetAdList();
        // With server info the update time decides between download and reuse; with null only a
        // JSON already on disk is parsed, and if none exists the method returns without calling
        // endRequest.
        if (jsonInfoBean != null) {
            handleJsonInfo(jsonInfoBean);
        } else {
            checkJsonExists();
        }
    }

    private void resetAdList() {
        allAds = new ArrayList<>();
        adCount = 0;
        selfAdCount = 0;
    }


    /**
     * 设置json的全路径和相对路径
     */
    private void setJsonPaths() {
        // Both branches append channel and userAge into one folder name; e.g. channel "c" and age
        // 3 give "/bb_data/c3/" outside publish mode.
        Logger.log(logTag, "setJsonPathInfo = " + App.isPublishMode);
        if (App.isPublishMode) {
            relativePath = PluginJalnorenAd.JSON_FOLDER_PUB + channel + AdPromoteManager.getInstance().userAge + "/";
            folderPath = AppConfig.Paths.pubRoot + relativePath;
        } else {
            relativePath = "/bb_data/" + channel + AdPromoteManager.getInstance().userAge + "/";
            folderPath = AppConfig.Paths.localRoot + relativePath;
        }
        Logger.log(logTag, "relativePath = " + relativePath);
        Logger.log(logTag, "folderPath = " + folderPath);
    }


    /**
     * 检查文件是否存在, 存在的话直接解析数据，不存在就return
     */
    private void checkJsonExists() {
        // 检测文件是否存在
        boolean exists = false;
        // An IOException from the check is logged and treated as "not present", so nothing is
        // parsed.
        try {
            if (App.isPublishMode) {
                // Publish mode checks external storage and other modes internal storage, both
                // using the relative path.
                exists = FileUtil.existsExternal(relativePath);
            } else {
                exists = FileUtil.existsInternal(relativePath);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.log(logTag, "exits =" + exists);
        if (exists) {
            //    如果文件存在的话直接组装数据
            parseJsonData();
        }
    }

    /**
     * 处理json 数据
     *
     * @param jsonInfo 根据广告位置获取到的json 信息
     */
    private void handleJsonInfo(JsonInfoBean jsonInfo) {
        if (jsonInfo != null) {
            this.jsonInfo = jsonInfo;
            // Rewrites the object's file field in place to adminBaseUrl plus the server path,
            // which downloadJsonZip later uses as the download URL.
            this.jsonInfo.setFile(AdPromoteManager.getInstance().adminBaseUrl + this.jsonInfo.getFile());
            this.jsonInfo.setRelativePath(relativePath);
            this.jsonInfo.setFolderPath(folderPath);
            Logger.log(logTag, "downloadUrl = " + this.jsonInfo.getFile());
            // 如果更新时间没改变并且文件存在，就直接走解析，否则就下载
            if (!needsJsonUpdate() && isJsonFileExists()) {
                // Reached when the stored update time equals the server's and the JSON file
                // exists; needsJsonUpdate runs first and on any mismatch has already deleted
                // folderPath, so the existence check fails and the download branch runs.
                Logger.log(logTag, "更新时间相同");
                checkJsonExists();
            } else {
                Logger.log(logTag, "要更新");
                // 下载
                downloadJsonZip();
            }
        } else {
            // 请求拿到的json数据null,请求完成
            endRequest();
        }
    }


    /**
     * 判断是否需要更新：本地没有更新时间或者更新时间不一样时返回true
     */
    private boolean needsJsonUpdate() {
        // 本地缓存存的更新时间
        String localUpdateTime = getLocalUpdateTime();
        // getLocalUpdateTime has already deleted folderPath when it returns empty, so the folder
        // is clean before the download.
        if (TextUtils.isEmpty(localUpdateTime)) {
            return true;
        }
        // 请求的json数据中的更新时间
        String updatetime = jsonInfo.getUpdatetime();
        // The server time is compared only as an exact string.
        Logger.log(logTag, "文件更新时间 = " + updatetime);
        Logger.log(logTag, "本地文件更新时间 = " + localUpdateTime);
        // Any difference, e.g. server "t2" against stored "t1", deletes the whole JSON folder
        // before reporting that a download is needed.
        if (!TextUtils.equals(updatetime, localUpdateTime)) {
            // 删除本地资源
            removeLocalResources(folderPath);
            return true;
        }
        return false;
    }


    /**
     * 判断文件是否存在
     *
     * @return true：存在，false：不存在
     */
    private boolean isJsonFileExists() {
        // The same path that readJsonFromFile opens later.
        String jsonPath = folderPath + jsonFileName + ".json";
        return FileUtil.exists(jsonPath);
    }

    /**
     * 获取本地上保存的文件更新时间
     *
     * @return 本地上保存的文件更新时间
     */
    private String getLocalUpdateTime() {
        String localUpdateTime;
        // Publish mode reads the time from CacheStore and other modes from PrefsUtil, matching
        // where saveUpdateTime writes it.
        if (App.isPublishMode) {
            localUpdateTime = CacheStore.getInstance().getString(jsonSaveKey);
        } else {
            localUpdateTime = PrefsUtil.getString(jsonSaveKey, "");
        }
        // An empty stored time also deletes folderPath, so JSON files with no recorded time are
        // never reused.
        if (TextUtils.isEmpty(localUpdateTime)) {
            removeLocalResources(folderPath);
            return "";
        } else {
            return localUpdateTime;
        }
    }

    /**
     * 直接下载解压
     */
    private void downloadJsonZip() {
        String downloadUrl = jsonInfo.getFile();
        // A URL from which no file name can be taken ends the request without downloading.
        String fileName = FileNameUtil.getFileName(jsonInfo.getFile());
        if (TextUtils.isEmpty(fileName)) {
            endRequest();
            return;
        }
        jsonInfo.setFileName(fileName);
        // The JSON folder path goes into createTask's last argument, the same position where
        // downloadAndHandle passes the ad directory.
        String key = jsonInfo.getFolderPath();
        DownloadManager.getInstance().download(DownloadManager.getInstance().createTask(downloadUrl, null, null, key), new DownloadListener() {
            @Override
            public void onStatusChanged(DownloadResult task) {
                // Status 5 leads to unzipping and status 4 to endRequest; status 7 only logs, and
                // any other status is ignored.
                if (task.status == 5) {
                    Logger.log(logTag, "json zip下载成功");
                    unzipJson(task);
                } else if (task.status == 4) {
                    Logger.log(logTag, "json zip下载失败");
                    endRequest();
                } else if (task.status == 7) {
                    Logger.log(logTag, "json zip开始下载");
                }
            }
        });
    }

    /**
     * Unzipping, saving the update time, parsing and the subclass hooks all run on this new thread
     * rather than inside the download listener.
     */
    private void unzipJson(DownloadResult downloadResult) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                unzipJsonFile(downloadResult.filePath, new UnzipCallback() {
                    @Override
                    public void onSuccess() {
                        Logger.log(logTag, "json 解压成功");
                        // Recorded before parsing; if parsing then fails, the folder is deleted
                        // and the next load with the same server time still downloads, because
                        // isJsonFileExists returns false.
                        saveUpdateTime();
                        parseJsonData();
                    }

                    @Override
                    public void onError() {
                        Logger.log(logTag, "json 解压失败");
                        endRequest();
                    }
                });
            }
        }).start();
    }

    /**
     * 保存下来更新时间
     */
    private void saveUpdateTime() {
        // Runs through AppUtils.runInBackground and reads jsonInfo only when the task executes.
        AppUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                String updatetime = jsonInfo.getUpdatetime();
                if (App.isPublishMode) {
                    CacheStore.getInstance().putString(jsonSaveKey, updatetime);
                } else {
                    PrefsUtil.putString(jsonSaveKey, updatetime);
                }
            }
        });
    }

    /**
     * 从json文件读取数据并进行显示数据
     */
    private void parseJsonData() {
        try {
            String json = readJsonFromFile();
            // An absent or empty file ends the request without calling any subclass hook.
            if (TextUtils.isEmpty(json)) {
                endRequest();
                return;
            }
            // Gson fills ADJsonBean, and the two subclass hooks run before assembleAds, which
            // groups whatever allAds holds afterwards.
            ADJsonBean adJsonBean = new Gson().fromJson(json, ADJsonBean.class);
            onJsonParsed(adJsonBean);
            // 广告已经组装好
            onAdsAssembled();
            // An empty allAds is only logged; assembleAds still runs and, with every group empty,
            // removes all four stored lists.
            if (!isNotEmpty(allAds)) {
                Logger.log(logTag, "mAssembleDataList无数据");
            }
            assembleAds();
            // Runs before endRequest, so the first queued ad reaches onShowAd within the loading
            // flow.
            showFirstAssemble();
            endRequest();
        } catch (Exception e) {
            // 解析数据时有异常就删除本地
            removeLocalResources(folderPath);
            // Parsing failed somewhere, whether in Gson or in a subclass hook, and the folder has
            // been deleted, so the next load with server info downloads again.
            endRequest();
            e.printStackTrace();
        }
    }

    /**
     * 分类组装广告
     */
    protected void assembleAds() {
        // 全屏广告
        resetFullScreenList();
        // 横幅广告
        resetBannerList();
        // 视频广告
        resetVideoList();
        // 图片广告
        resetImageList();

        // Each ad lands in at most one group, checked in order: full-screen by adType first, then
        // banner, video and image by mediaType; an ad matching none of these is dropped.
        for (ADDetailBean adDetailBean : allAds) {
            if (AdSwitchChecker.isFullScreenType(adDetailBean.getAdType())) {
                fullScreenAds.add(adDetailBean);
            } else if (AdSwitchChecker.isBannerType(adDetailBean.getMediaType())) {
                bannerAds.add(adDetailBean);
            } else if (AdSwitchChecker.isVideoType(adDetailBean.getMediaType())) {
                videoAds.add(adDetailBean);
            } else if (AdSwitchChecker.isImageMediaType(adDetailBean.getMediaType())) {
                imageAds.add(adDetailBean);
            }
        }
        // A new list is created before the handlers, which append to it in full-screen, banner,
        // video and image order.
        assembleList = new ArrayList<>();
        // Each handler compares its group with the previously stored copy before overwriting it;
        // full-screen and banner lists always go to PrefsUtil, while video and image lists go
        // through saveOrClearList, which follows publish mode.
        handleFullScreenAds();
        handleBannerAds();
        handleVideoAds();
        handleImageAds();
    }

    /**
     * 把组装好的广告进行过滤， 过滤完将广告保存
     */
    void saveFullScreenAds() {
        // Rebuilds and stores only the full-screen group, with no comparison against the cache and
        // no change to assembleList.
        resetFullScreenList();
        for (ADDetailBean adDetailBean : allAds) {
            if (AdSwitchChecker.isFullScreenType(adDetailBean.getAdType())) {
                fullScreenAds.add(adDetailBean);
            }
        }
        // 保存全屏广告
        saveAdListToStore(adKey, fullScreenAds);
    }


    /**
     * 显示第一个已经开始的广告
     */
    private void showFirstAssemble() {
        // A null or empty assembleList means no ad needs a download, so nothing is shown.
        if (assembleList == null || assembleList.size() == 0) {
            return;
        }
        assembleIndex = 0;
        ADDetailBean adDetailBean = assembleList.get(assembleIndex);
        if (adDetailBean == null) {
            return;
        }
        // The ad's directory is deleted first; every entry in assembleList was added only when its
        // local image file was absent, so onShowAd starts without leftover files for that ad.
        deleteAdFiles(adDetailBean);
        onShowAd(adDetailBean);
    }

    /**
     * JSON文件处理
     */
    private String readJsonFromFile() {

        String dataSource = "";
        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        StringBuilder datas = new StringBuilder();
        try {
            // Same path as isJsonFileExists; if the file is absent an empty string is returned and
            // parseJsonData ends the request.
            String filePath = folderPath + jsonFileName + ".json";
            Logger.log(logTag, "getDataFromFile path = " + filePath);
            if (FileUtil.exists(filePath)) {
                // json 文件存在开始解析
                fileInputStream = new FileInputStream(filePath);
                // Read as UTF-8 line by line; line breaks are dropped when lines are appended,
                // which leaves the JSON structure intact.
                inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
                bufferedReader = new BufferedReader(inputStreamReader);
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    datas.append(line);
                }
                dataSource = datas.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 出错时返回已经读取到的内容
            dataSource = datas.toString();
        } finally {
            // Readers are closed from the outermost wrapper inward.
            IoUtil.closeQuietly(bufferedReader);
            IoUtil.closeQuietly(inputStreamReader);
            IoUtil.closeQuietly(fileInputStream);
        }
        return dataSource;
    }

    /**
     * Each reset assigns a new list instead of clearing the old one, so a reference to the earlier
     * list keeps its contents.
     */
    void resetFullScreenList() {
        fullScreenAds = new ArrayList<>();
    }

    private void resetBannerList() {
        bannerAds = new ArrayList<>();
    }

    void resetVideoList() {
        videoAds = new ArrayList<>();
    }

    void resetImageList() {
        imageAds = new ArrayList<>();
    }

    /**
     * 缓存普通广告
     */
    protected void cacheAds() {
        // Removes black-listed apps from adPendingList in place, then adds entries as type "ad";
        // addAdsWithType checks capacity itself for each entry.
        if (isNotEmpty(adPendingList)) {
            //过滤黑名单中的应用
            removeInstalledApps(adPendingList);
            //保存普通广告
            addAdsWithType(adPendingList, "ad");
        }
    }


    /**
     * 存储独立自有广告
     */
    void cacheIndependentAds() {
        // Skipped once allAds is at capacity; entries that remain are tagged "selfad".
        if (isNotEmpty(independentAds) && !isListFull()) {
            // 过滤黑名单中的应用
            removeInstalledApps(independentAds);
            //store
            addAdsWithType(independentAds, "selfad");
        }
    }

    /**
     * 缓存普通自有广告
     */
    protected void cacheSelfAds() {
        //黑名单处理
        processBlackList();
        // processBlackList has just run and may have cleared the self black list, which
        // removeBlackIdents then reads; if every self and fallback ad was blocked, no ident is
        // filtered out here.
        if (isNotEmpty(selfAds) && !isListFull()) {
            //过滤黑名单
            removeBlackIdents(selfAds);
            //过滤黑名单中的应用
            removeInstalledApps(selfAds);
            //store
            addAdsWithType(selfAds, "selfad");
        }
    }

    /**
     * 缓存默认广告
     */
    void cacheFallbackAds() {
        // Same two filters as cacheSelfAds in the opposite order and without processBlackList;
        // both remove in place, so the order does not change the result.
        if (isNotEmpty(fallbackAds) && !isListFull()) {
            //过滤黑名单中的应用
            removeInstalledApps(fallbackAds);
            //过滤黑名单
            removeBlackIdents(fallbackAds);
            //store
            addAdsWithType(fallbackAds, "selfad");
        }
    }

    /**
     * 处理整个屏幕的广告
     */
    private void handleFullScreenAds() {
        if (isNotEmpty(fullScreenAds)) {
            // adtype "1" makes readCachedList read the adKey entry; the fresh list is stored only
            // afterwards, so the comparison sees the previous run's copy.
            filterAdsByCache("1", fullScreenAds, assembleList);
        }
        saveAdListToStore(adKey, fullScreenAds);
    }

    /**
     * 处理横幅的广告
     */
    private void handleBannerAds() {
        if (isNotEmpty(bannerAds)) {
            // adtype "3" compares against the stored independentSelfAdKey list, which the next
            // line replaces with the fresh banner list.
            filterAdsByCache("3", bannerAds, assembleList);
        }
        saveAdListToStore(independentSelfAdKey, bannerAds);
    }

    /**
     * 处理视频的广告
     */
    private void handleVideoAds() {
        if (isNotEmpty(videoAds)) {
            // adtype "4" pairs with selfAdKey, read and written through the mode-dependent store.
            filterAdsByCache("4", videoAds, assembleList);
        }
        saveOrClearList(selfAdKey, videoAds);
    }

    /**
     * 处理图片的广告
     */
    private void handleImageAds() {
        if (isNotEmpty(imageAds)) {
            // adtype "5" pairs with selfAdDataKey, the age-specific list.
            filterAdsByCache("5", imageAds, assembleList);
        }
        saveOrClearList(selfAdDataKey, imageAds);
    }

    /**
     * 和本地缓存的广告进行对比过滤广告
     *
     * @param adtype       广告类型
     * @param adList       组装好的广告
     * @param resourceList 过滤好的广告
     */
    private void filterAdsByCache(String adtype, List<ADDetailBean> adList, List<ADDetailBean> resourceList) {
        List<ADDetailBean> list;
        // 先读取本地的，然后和新拉取下来的进行对比
        String adString = readCachedList(adtype);
        // 如果是空，就直接只加当前数据
        if (TextUtils.isEmpty(adString)) {
            // With no cached list, every fresh ad whose local file is absent is queued.
            addAdsToDownload(adList, resourceList);
            return;
        }
        // An unparsable cached string throws here; parseJsonData catches it and deletes the JSON
        // folder.
        list = (List<ADDetailBean>) new Gson().fromJson(adString, new TypeToken<List<ADDetailBean>>() {
        }.getType());
        // 如果解析数据为空的时候就代表都要下载
        if (list == null || list.size() == 0) {
            addAdsToDownload(adList, resourceList);
            return;
        }
        // 遍历当前数据列表
        for (ADDetailBean adDetailBean : adList) {
            // num counts cached entries that do not vouch for this ad: another ident, the same
            // ident with a different update time, or a match whose file is absent. Example: cache
            // [A@t1, B@t1] and fresh A@t2 with no file: B counts by ident and A by time, num 2
            // equals the size, so A is queued.
            int num = 0;
            for (ADDetailBean bean : list) {
                // 判断ident是不是一样
                if (!TextUtils.equals(bean.getIdent(), adDetailBean.getIdent())) {
                    num++;
                    continue;
                }
                // 判断更新时间是不是一样
                if (!TextUtils.equals(bean.getUpdateTime(), adDetailBean.getUpdateTime())) {
                    // The old file is removed only when its path differs from the new one; a file
                    // at an unchanged path is left as it is.
                    num++;
                    // 更新时间 不一样就删除
                    removeOldResources(bean, adDetailBean);
                    continue;
                }
                //如果更新时间一样 判断是否有广告图片
                if (needsDownload(bean)) {
                    num++;
                }
            }
            // 如果两个数组里面的ident和更新时间都没有命中，就需要下载
            if (num == list.size() && needsDownload(adDetailBean)) {
                Logger.log(logTag, "handleListData 要下载 id = " + adDetailBean.getId());
                resourceList.add(adDetailBean);
            } else {
                Logger.log(logTag, "handleListData 不要下载 id = " + adDetailBean.getId());
            }
        }
    }

    /**
     * 判断是否需要下载
     *
     * @param adDetailBean 当前广告
     * @return 本地文件不存在时返回true
     */
    protected boolean needsDownload(ADDetailBean adDetailBean) {
        // True when nothing exists at getLocalPath; it is applied both to fresh ads and to cached
        // entries.
        return !FileUtil.exists(getLocalPath(adDetailBean));
    }

    /**
     * 把需要下载的广告加入集合
     *
     * @param adList       返回来的集合
     * @param resourceList 需要显示的集合
     */
    private void addAdsToDownload(List<ADDetailBean> adList, List<ADDetailBean> resourceList) {
        // Used when there is no usable cached list; order is kept.
        for (ADDetailBean adDetailBean : adList) {
            if (needsDownload(adDetailBean)) {
                resourceList.add(adDetailBean);
            }
        }
    }

    /**
     * 删除本地资源
     *
     * @param bean
     * @param adDetailBean
     */
    private void removeOldResources(ADDetailBean bean, ADDetailBean adDetailBean) {
        // Deletion errors are logged and ignored, so the comparison loop in filterAdsByCache
        // continues.
        try {
            String oldPath = getLocalPath(bean);
            if (!TextUtils.equals(oldPath, getLocalPath(adDetailBean))) {
                if (FileUtil.exists(oldPath)) {
                    Logger.log(logTag, "removeResources = id" + bean.getId());
                    Logger.log(logTag, "removeResources = path" + oldPath);
                    FileUtil.removeFile(oldPath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回当前广告的路径
     *
     * @param adDetailBean
     */
    String getLocalPath(ADDetailBean adDetailBean) {
        // Combines getAdDir with the file name FileNameUtil takes from getImageUrl, which
        // subclasses may override to point at another resource.
        return getAdDir(adDetailBean) + "/" + FileNameUtil.getFileNameFromUrl(getImageUrl(adDetailBean));
    }

    /**
     * Hook for subclasses; by default the image field decides the local file name.
     */
    protected String getImageUrl(ADDetailBean adDetailBean) {
        return adDetailBean.getImage();
    }

    /**
     * 获取文件夹目录
     * 判断广告类型获取文件夹目录，
     * 再判断是线上还是本地：线上就是 pubRoot + 目录 + channel + adDetailBean.getIdent()
     * 本地就是：localRoot + 目录 + channel + adDetailBean.getIdent()
     *
     * @param adDetailBean
     */
    protected String getAdDir(ADDetailBean adDetailBean) {

        String folder;
        // Type "ad" uses getAdFolder, which depends only on the mode; other types use
        // getSelfAdFolder, which also depends on isOnlineAd.
        if (isAdType(adDetailBean)) {
            folder = getAdFolder();
        } else {
            folder = getSelfAdFolder(adDetailBean);
        }
        // The root follows isOnlineAd, so in publish mode a type "ad" entry with mediaType "1"
        // combines AD_FOLDER_PUB with localRoot. Example outside publish mode: type "ad", channel
        // "c", ident "9" gives localRoot + "/bb_gg/c9".
        if (isOnlineAd(adDetailBean)) {
            return AppConfig.Paths.pubRoot + folder + channel + adDetailBean.getIdent();
        } else {
            return AppConfig.Paths.localRoot + folder + channel + adDetailBean.getIdent();
        }
    }

    /**
     * 判断广告是否在时间段内并且广告图已经存在
     *
     * @param adDetailBean
     */
    boolean isAdAvailable(ADDetailBean adDetailBean) {
        // The time window is checked first; the file check runs only for ads that are in time.
        return isInTimeRange(adDetailBean) && isImageCached(adDetailBean);
    }

    boolean isInTimeRange(ADDetailBean adDetailBean) {
        return AdSwitchChecker.isInTime(adDetailBean.getStartTime(), adDetailBean.getEndTime());
    }

    boolean isImageAdAllowed(ADDetailBean adDetailBean) {
        // Requires a full-screen adType and, through isNetworkAllowed, a connection that is Wi-Fi,
        // or an ad whose dlNetType is "2".
        return AdSwitchChecker.isFullScreenType(adDetailBean.getAdType())
                && isNetworkAllowed(adDetailBean);
    }

    /**
     * 判断类型是App
     *
     * @param adDetailBean
     */
    boolean isInstallableAd(ADDetailBean adDetailBean) {
        return AdSwitchChecker.isAppOpenType(adDetailBean.getOpenType())
                && !AdRules.isBlockedApp(adDetailBean.getAppKey());
    }

    /**
     * 判断是否在黑名单列表
     *
     * @param adDetailBean
     */
    boolean isAvailableForShow(ADDetailBean adDetailBean) {
        // Reads and parses the stored self black list on each call.
        return !AdRules.isBlockedApp(adDetailBean.getAppKey())
                && !isInSelfBlackList(adDetailBean);
    }

    /**
     * 默认广告的处理
     *
     * @param dataBean
     * @param image
     */
    boolean isDefaultAdValid(DefaultDataBean dataBean, String image) {
        // The resource path built in getRecommendAdJson is what PackageUtil.isInstalled receives;
        // the entry must also pass the app black list and the default black list.
        return PackageUtil.isInstalled(App.getInstance(), image)
                && !AdRules.isBlockedApp(dataBean.getAppKey())
                && !isDefaultBlocked(dataBean);
    }

    /**
     * 获取广告文件的目录
     * 判断是本地上测还是线上
     *
     * @return 广告文件目录
     */
    String getAdFolder() {
        // Depends only on publish mode, not on the ad.
        return App.isPublishMode ? PluginJalnorenAd.AD_FOLDER_PUB : "/bb_gg/";
    }

    /**
     * 获取自有广告的目录
     * 判断是本地上测还是线上
     *
     * @return 自有广告文件目录
     */
    private String getSelfAdFolder(ADDetailBean bean) {
        // In publish mode an image-type (mediaType "1") self ad still gets the local "/bb_zmt/"
        // folder, because isOnlineAd is false for it.
        return isOnlineAd(bean) ? PluginJalnorenAd.SELFAD_FOLDER_PUB : "/bb_zmt/";
    }

    /**
     * 根据广告类型读取对应缓存列表的数据
     *
     * @param adtype 广告类型
     */
    private String readCachedList(String adtype) {
        // Any other adtype returns an empty string, which filterAdsByCache treats as "no cache".
        String adString = "";
        if ("1".equals(adtype)) {
            adString = PrefsUtil.getString(adKey, "");
        } else if ("3".equals(adtype)) {
            adString = PrefsUtil.getString(independentSelfAdKey, "");
        } else if ("4".equals(adtype)) {
            adString = readFromStore(selfAdKey);
        } else if ("5".equals(adtype)) {
            adString = readFromStore(selfAdDataKey);
        }
        return adString;
    }

    /**
     * 把组装的数据进行操作
     *
     * @param key 不同类型广告获取的缓存字段
     * @param list 广告集合
     */
    void saveOrClearList(String key, List<ADDetailBean> list) {
        // Writes only when the serialized list differs from what is stored; a null or empty list
        // removes the key, so later reads see nothing.
        if (isNotEmpty(list)) {
            String oldStr = readFromStore(key);
            String newStr = new Gson().toJson(list);
            if (TextUtils.isEmpty(oldStr) || !TextUtils.equals(oldStr, newStr)) {
                saveToStore(key, newStr);
            }
        } else {
            removeFromStore(key);
        }
    }

    /**
     * 把过滤出来的广告数据进行保存
     *
     * @param adMediaDatas 过滤的广告数据
     */
    void saveAdListToStore(String key, List<ADDetailBean> adMediaDatas) {
        // Same behavior as saveOrClearList, but always through PrefsUtil regardless of publish
        // mode.
        if (isNotEmpty(adMediaDatas)) {
            String oldStr = PrefsUtil.getString(key, "");
            String newStr = new Gson().toJson(adMediaDatas);
            if (TextUtils.isEmpty(oldStr) || !TextUtils.equals(oldStr, newStr)) {
                PrefsUtil.putString(key, newStr);
            }
        } else {
            PrefsUtil.remove(key);
        }
    }

    /**
     * 处理自有广告黑名单，如果所有自有广告都被屏蔽，就清除黑名单
     */
    private void processBlackList() {
        LogBridge.logMessage(logTag + "黑名单处理");
        // 读取之前存储的app黑名单
        List<BlackAppBean> blackList = readBlackAppList();
        // ident集合的列表
        List<String> idents = new ArrayList<>();
        // 遍历本地黑名单数组
        if (blackList != null && blackList.size() != 0) {
            // Blank idents are skipped; the stored list itself is kept unchanged for
            // saveBlackList.
            for (BlackAppBean bean : blackList) {
                if (!TextUtils.isEmpty(bean.getIdent())) {
                    idents.add(bean.getIdent());
                }
            }
            List<String> result = new ArrayList<String>();
            // 去重
            for (String ident : idents) {
                if (Collections.frequency(result, ident) < 1)
                    result.add(ident);
            }

            // Self ads are checked first, and fallback ads only when no self ad qualifies; a
            // single eligible ad ends the search.
            boolean isAllBlocked = true;
            for (ADDetailBean adDetailBean : selfAds) {
                //只要有一个自有广告可用，就不是全部被屏蔽
                if (isEligibleAd(result, adDetailBean)) {
                    // The self-ad loop is entered only with a non-empty stored black list.
                    isAllBlocked = false;
                    break;
                }
            }
            if (isAllBlocked) {
                for (ADDetailBean adDetailBean : fallbackAds) {
                    if (isEligibleAd(result, adDetailBean)) {
                        isAllBlocked = false;
                        break;
                    }
                }
            }
            //如果广告都被屏蔽就清除黑名单，否则保存黑名单
            if (isAllBlocked) {
                // Every self and fallback ad is blocked, so the whole list is dropped and they
                // become eligible again; otherwise saveBlackList keeps it, minus entries whose ad
                // has a new update time.
                clearBlackList();
            } else {
                //保存广告黑名单
                saveBlackList(blackList);
            }
        }

    }

    /**
     * 判断一个广告是否可用：
     * 广告的ident不在idents中，
     * 应用不在黑名单列表中，
     * 不是当前应用，
     * 广告在时间段内
     *
     * @param idents
     * @param adDetailBean
     */
    private boolean isEligibleAd(List<String> idents, ADDetailBean adDetailBean) {
        // Evaluated left to right: ident, then BlackListManager's app list, then this app's own
        // key, then the time window.
        return !idents.contains(adDetailBean.getIdent())
                && isNotInAppBlacklist(adDetailBean.getAppKey())
                && !TextUtils.equals(App.getInstance().appKey, adDetailBean.getAppKey())
                && isInTimeRange(adDetailBean);
    }

    /**
     * 黑名单列表是否不包括该应用
     *
     * @param appKey
     */
    private boolean isNotInAppBlacklist(String appKey) {
        // A null or empty list from BlackListManager counts as "not black-listed".
        List<String> blackList = BlackListManager.getInstance().getBlackList();
        return blackList == null || blackList.size() <= 0 || !blackList.contains(appKey);
    }

    /**
     * 去掉已经更新的广告后保存黑名单
     * 判断自有广告集合是否有更新
     * 判断默认广告集合是否有更新
     *
     * @param blackList
     */
    private void saveBlackList(List<BlackAppBean> blackList) {
        // Example: black list [A@t1] while self ad A now has t2; the entry is removed, and the
        // empty result makes saveBlackAppList delete the key.
        if (blackList.size() == 0) {
            return;
        }
        if (isNotEmpty(selfAds)) {
            blackList = removeUpdatedBlackApps(blackList, selfAds);
        }
        if (isNotEmpty(fallbackAds)) {
            blackList = removeUpdatedBlackApps(blackList, fallbackAds);
        }
        saveBlackAppList(blackList);
    }

    /**
     * 判断对应应用集合是否有更新
     */
    private List<BlackAppBean> removeUpdatedBlackApps(List<BlackAppBean> blackAppBeans, List<ADDetailBean> adDetailBeans) {
        for (ADDetailBean adDetailBean : adDetailBeans) {
            // Mutates and returns the same list; an entry with a matching ident but the same
            // update time stays.
            for (Iterator<BlackAppBean> iterator = blackAppBeans.iterator(); iterator.hasNext(); ) {
                BlackAppBean bean = iterator.next();
                if (TextUtils.equals(bean.getIdent(), adDetailBean.getIdent())
                        && !TextUtils.equals(bean.getUpdateTime(), adDetailBean.getUpdateTime())) {
                    iterator.remove();
                }
            }
        }
        return blackAppBeans;
    }

    /**
     * 区分广告类型并进行处理
     *
     * @param adDetailBeans 广告组装的集合
     * @param adType        广告类型
     */
    protected void addAdsWithType(List<ADDetailBean> adDetailBeans, String adType) {
        // Stops at the first entry met once allAds is full. adType is overwritten on every entry
        // visited, even those not added; in-time ads use the regular quota, ads not yet started
        // use the self quota, and expired ads are skipped.
        for (ADDetailBean adDetailBean : adDetailBeans) {
            // 如果集合满了直接return
            if (isListFull()) {
                return;
            }
            adDetailBean.setAdType(adType);
            //如果合法就需要进行保存
            if (isInTimeRange(adDetailBean)) {
                addAdIfNotFull(adDetailBean);
            } else if (AdSwitchChecker.isNotStarted(adDetailBean.getStartTime())) {
                addSelfAdIfNotFull(adDetailBean);
            }
        }
    }

    /**
     * 判断列表是否已经满了
     *
     * @return true：满了，false：没有满
     */
    boolean isListFull() {
        // Example: position 4 gives 4 + 1 = 5 slots, every other position 2 + 1 = 3; a null allAds
        // counts as not full.
        int limitCount = adLimit + selfAdLimit;
        return allAds != null && allAds.size() == limitCount;
    }

    /**
     * 过滤黑名单中的应用
     *
     * @param adDetailBeans 广告集合
     */
    private void removeInstalledApps(List<ADDetailBean> adDetailBeans) {
        // ident集合的列表
        List<String> idents = BlackListManager.getInstance().getBlackList();
        // Removes, in place, app-open entries with a non-empty app key equal to any key on
        // BlackListManager's list; the outer loop makes one pass over the ads for each listed key.
        for (String ident : idents) {
            if (adDetailBeans != null && adDetailBeans.size() > 0) {
                for (Iterator<ADDetailBean> iterator = adDetailBeans.iterator(); iterator.hasNext(); ) {
                    ADDetailBean adDetailBean = iterator.next();
                    if (AdSwitchChecker.isAppOpenType(adDetailBean.getOpenType()) && !TextUtils.isEmpty(adDetailBean.getAppKey())) {
                        if (TextUtils.equals(adDetailBean.getAppKey(), ident)) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * 过滤本地黑名单中的广告
     *
     * @param adDetailBeans 广告集合
     */
    private void removeBlackIdents(List<ADDetailBean> adDetailBeans) {
        // An absent or empty stored list leaves the ads untouched; matching is by ident only, and
        // stored update times are ignored.
        List<BlackAppBean> blackAppBeans = readBlackAppList();
        if (blackAppBeans == null || blackAppBeans.size() <= 0) {
            return;
        }
        // 遍历本地黑名单数组
        for (BlackAppBean bean : blackAppBeans) {
            if (adDetailBeans != null && adDetailBeans.size() > 0) {
                for (Iterator<ADDetailBean> iterator = adDetailBeans.iterator(); iterator.hasNext(); ) {
                    ADDetailBean adDetailBean = iterator.next();
                    if (TextUtils.equals(adDetailBean.getIdent(), bean.getIdent())) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * 添加广告
     *
     * @param adDetailBean 广告实体
     */
    private void addAdIfNotFull(ADDetailBean adDetailBean) {
        // Past adLimit the ad is dropped silently, though its adType has already been set.
        if (adCount < adLimit) {
            adCount++;
            allAds.add(adDetailBean);
        }
    }

    /**
     * 添加自有广告
     *
     * @param adDetailBean 广告实体
     */
    private void addSelfAdIfNotFull(ADDetailBean adDetailBean) {
        // Only selfAdLimit ads that have not started yet are kept.
        if (selfAdCount < selfAdLimit) {
            selfAdCount++;
            allAds.add(adDetailBean);
        }
    }

    /**
     * 根据区域限制过滤广告数据
     *
     * @param adDetailBeans 需要过滤的广告数据
     * @return 满足条件（区域更符合、有广告图）的广告数据
     */
    List<ADDetailBean> filterAdsByRegion(List<ADDetailBean> adDetailBeans) {
        // Returns a new list and leaves the input untouched; an ad passes when this app's key is
        // in its comma-separated showApps, its region matches, and it has an image path.
        List<ADDetailBean> detailBeans = new ArrayList<>();
        if (adDetailBeans.size() > 0) {
            detailBeans = new ArrayList<>();
            for (ADDetailBean adDetailBean : adDetailBeans) {
                if (isShowAppMatch(adDetailBean.getShowApps())
                        && isChinaOrRegionMatch(adDetailBean)
                        && hasImage(adDetailBean)) {
                    detailBeans.add(adDetailBean);
                }
            }
        }
        return detailBeans;
    }

    /**
     * 根据渠道进行筛选，并且要有广告图
     *
     * @param adDetailBeans 广告集合
     */
    List<ADDetailBean> filterAdsByChannel(List<ADDetailBean> adDetailBeans) {
        // Like filterAdsByRegion, but the ad's comma-separated channel list must contain this
        // app's channel instead of matching a region.
        List<ADDetailBean> detailBeans = new ArrayList<>();
        if (adDetailBeans.size() > 0) {
            detailBeans = new ArrayList<>();
            for (ADDetailBean adDetailBean : adDetailBeans) {
                if (isShowAppMatch(adDetailBean.getShowApps())
                        && isChannelMatch(adDetailBean.getChannel())
                        && hasImage(adDetailBean)) {
                    Logger.log(logTag, "inde ident = " + adDetailBean.getIdent());
                    detailBeans.add(adDetailBean);
                }
            }
        }
        return detailBeans;
    }


    /**
     * 过滤出有广告图的广告
     *
     * @param adDetailBeans 广告集合
     */
    List<ADDetailBean> filterAdsWithImage(List<ADDetailBean> adDetailBeans) {
        // Keeps only ads with a non-empty image field, in input order.
        List<ADDetailBean> detailBeans = new ArrayList<>();
        if (adDetailBeans.size() > 0) {
            detailBeans = new ArrayList<>();
            for (ADDetailBean adDetailBean : adDetailBeans) {
                if (hasImage(adDetailBean)) {
                    detailBeans.add(adDetailBean);
                }
            }
        }
        return detailBeans;
    }

    /**
     * 判断渠道
     *
     * @param adChannel 支持的渠道
     * @return 是否相等
     */
    private boolean isChannelMatch(String adChannel) {
        // Example: adChannel "a,b,c" with app channel "b" matches; " b" with a leading space would
        // not, because pieces are not trimmed.
        return !TextUtils.isEmpty(adChannel)
                && !TextUtils.isEmpty(App.getInstance().channel)
                && isInCommaList(adChannel, App.getInstance().channel);
    }

    /**
     * 判断当前应用与后台数据是否是一致
     *
     * @param showApps 逗号分隔的多个应用
     * @return 是否支持当前应用
     */
    private boolean isShowAppMatch(String showApps) {
        // Both the ad's list and this app's key must be non-empty.
        return !TextUtils.isEmpty(showApps)
                && !TextUtils.isEmpty(App.getInstance().appKey)
                && isInCommaList(showApps, App.getInstance().appKey);
    }

    /**
     * 区域是否一致
     *
     * @param adDetailBean 广告实体对象
     * @return 是否一致
     */
    private boolean isChinaOrRegionMatch(ADDetailBean adDetailBean) {
        // A fixed country string matches every user; otherwise at least one region entry must
        // match the user's city or province.
        return "中国".equals(adDetailBean.getRegionCountry())
                || isRegionListMatch(adDetailBean);
    }

    /**
     * 匹配当前广告实体里的区域信息
     *
     * @param adDetailBean 广告实体对象
     * @return 是区域
     */
    private boolean isRegionListMatch(ADDetailBean adDetailBean) {
        List<RegionListBean> regionList = adDetailBean.getRegionList();
        if (regionList != null && regionList.size() > 0) {
            // The first matching entry wins; a null or empty region list never matches.
            for (RegionListBean regionListBean : regionList) {
                if (isCityMatch(regionListBean)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 城市是否为空，是否有设置地址
     *
     * @param regionListBean 广告实体里的城市信息
     * @return 是否一致
     */
    private boolean isCityMatch(RegionListBean regionListBean) {
        // If either city is empty, or the user's city contains the fixed unset-marker string,
        // matching falls back to province equality; otherwise the cities must be exactly equal.
        // Example: empty user city, provinces "P" and "P" give true.
        return (TextUtils.isEmpty(regionListBean.getCity())
                || TextUtils.isEmpty(AdPromoteManager.getInstance().city)
                || AdPromoteManager.getInstance().city.contains("未设置"))
                ? isProvinceMatch(regionListBean)
                : TextUtils.equals(AdPromoteManager.getInstance().city, regionListBean.getCity());
    }

    /**
     * 是否有对应城市的省级
     *
     * @param regionListBean 广告实体里的城市信息
     * @return 是否有对应城市的省级
     */
    private boolean isProvinceMatch(RegionListBean regionListBean) {
        // Both provinces must be non-empty, so two empty values never match.
        return !TextUtils.isEmpty(AdPromoteManager.getInstance().province)
                && !TextUtils.isEmpty(regionListBean.getProvinces())
                && TextUtils.equals(AdPromoteManager.getInstance().province, regionListBean.getProvinces());
    }

    /**
     * 从参数中分割出多个元素，每一个与目标值进行比对，如果其中一个相等，那么就支持
     *
     * @param identPair 逗号分隔的多个值
     * @param feature   目标值
     * @return 是否支持
     */
    private boolean isInCommaList(String identPair, String feature) {
        // split drops trailing empty pieces, so "a,b," checks only "a" and "b", and the comparison
        // is exact and case-sensitive.
        String[] idents = identPair.split(",");
        if (idents.length > 0) {
            for (String ident : idents) {
                if (TextUtils.equals(ident, feature)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 网络环境
     *
     * @param adDetailBean 广告实体类
     * @return 网络是否满足条件
     */
    boolean isNetworkAllowed(ADDetailBean adDetailBean) {
        // A connection is required; on Wi-Fi every ad passes, otherwise only ads whose dlNetType
        // is "2".
        return NetworkChecker.isConnected() && (NetworkChecker.isWifi() || (!TextUtils.isEmpty(adDetailBean.getDlNetType()) && "2".equals(adDetailBean.getDlNetType())));
    }

    /**
     * 是否有广告图
     *
     * @param adDetailBean 广告实体类
     * @return 是否有广告图
     */
    boolean hasImage(ADDetailBean adDetailBean) {
        return !TextUtils.isEmpty(adDetailBean.getImage());
    }

    /**
     * 显示下一个广告
     */
    void showNextAssemble() {
        // Advances before reading, so the first call after showFirstAssemble shows index 1; past
        // the end or on a null entry it does nothing, and unlike showFirstAssemble it deletes no
        // files. assembleList must already have been built by assembleAds.
        assembleIndex++;
        if (assembleIndex >= assembleList.size()) {
            return;
        }
        if (assembleList.get(assembleIndex) == null) {
            return;
        }
        onShowAd(assembleList.get(assembleIndex));
    }

    /**
     * 删除文件
     *
     * @param adDetailBean 广告实体
     */
    private void deleteAdFiles(ADDetailBean adDetailBean) {
        try {
            // Online ads in publish mode are deleted through the external-storage call, all others
            // through deleteDir; failures are logged and ignored.
            if (isOnlineAd(adDetailBean)) {
                FileUtil.deleteExternalDir(getAdDir(adDetailBean) + "/");
            } else {
                FileUtil.deleteDir(getAdDir(adDetailBean) + "/");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否为线上广告
     *
     * @param adDetailBean 广告实体
     * @return 是否为线上广告
     */
    private boolean isOnlineAd(ADDetailBean adDetailBean) {
        // True only in publish mode, and never for mediaType "1" ads.
        return App.isPublishMode && !isImageType(adDetailBean);
    }

    /**
     * 判断广告图是否存在
     *
     * @param adDetailBean 广告实体
     * @return 是否存在广告图
     */
    boolean isImageCached(ADDetailBean adDetailBean) {
        // Exactly the negation of needsDownload for the same ad.
        return FileUtil.exists(getLocalPath(adDetailBean));
    }

    /**
     * 检测本地文件是否有效
     * 判断本地的时间是否等于现在的时间
     * <p>
     * 判断广告图的最后修改时间是不是一样
     *
     * @param adDetailBean 广告实体对象
     * @param filePath     本地文件完整路径
     * @return 广告时间是否一样
     */
    boolean checkLocalFileValid(ADDetailBean adDetailBean, String filePath) {
        // The stored value has the form "modified|update" written by saveModifiedTime; an absent
        // value deletes filePath and reports invalid.
        String localTimeInfo = getLocalTimeInfo(adDetailBean);
        if (TextUtils.isEmpty(localTimeInfo)) {
            // 删除本地资源
            removeLocalResources(filePath);
            return false;
        }

        String localModifiedTime = "";
        String localUpdateTime = "";
        // A value without exactly one "|" leaves both parts empty, and an empty modified time
        // never equals the file's time, so the file is deleted.
        String[] times = localTimeInfo.split("\\|");
        if (times.length == 2) {
            localModifiedTime = times[0];
            localUpdateTime = times[1];
        }

        // Example: stored "1700000000|t5", file lastModified 1700000000123 ms giving 1700000000 s,
        // ad update time "t5": valid, and the modified time is copied onto the ad.
        if (TextUtils.equals(localModifiedTime, "" + new File(filePath).lastModified() / 1000)
                && TextUtils.equals(adDetailBean.getUpdateTime(), localUpdateTime)) {
            adDetailBean.setModifiedTime(localModifiedTime);
            return true;
        } else {
            //删除本地资源
            removeLocalResources(filePath);
            return false;
        }
    }


    /**
     * 检测本地保存的更新时间是否有效，无效则删除
     *
     * @return true ：无效  false：有效
     */
    boolean isLocalOutdated(ADDetailBean adDetailBean) {
        // Compares the whole stored value with the ad's update time, as saveLocalTimeInfo stores
        // it; a "modified|update" value from saveModifiedTime never equals it, so it counts as
        // outdated and the ad directory is deleted.
        String localTimeInfo = getLocalTimeInfo(adDetailBean);
        if (TextUtils.isEmpty(localTimeInfo) || !TextUtils.equals(adDetailBean.getUpdateTime(), localTimeInfo)) {
            // 删除本地资源
            removeLocalResources(getAdDir(adDetailBean));
            return true;
        }
        return false;
    }


    /**
     * 加载对应的广告图
     *
     * @param bean 广告实体对象
     * @return 广告图文件路径
     */
    protected String getImageFilePath(ADDetailBean bean) {
        // Download URL for the image, picBaseUrl plus the image field; subclasses may override it
        // for downloadAdImage.
        return AdPromoteManager.getInstance().picBaseUrl + bean.getImage();
    }

    /**
     * 下载图片
     *
     * @param adDetailBean         广告实体对象
     * @param adDownloadCallback   下载回调
     */
    void downloadAdImage(ADDetailBean adDetailBean, AdDownloadCallback adDownloadCallback) {
        // Runs on a new thread, so the network check, task creation and callbacks happen off the
        // caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String imagePath = getImageFilePath(adDetailBean);
                downloadAndHandle(adDetailBean, imagePath, adDownloadCallback);
            }
        }).start();
    }

    /**
     * 下载流程
     *
     * @param adDetailBean         广告实体对象
     * @param filePath             文件路径
     * @param adDownloadCallback   下载回调
     */
    void downloadAdFile(ADDetailBean adDetailBean, String filePath, AdDownloadCallback adDownloadCallback) {
        // zipName is set before the thread starts, from the file name in filePath; the URL is
        // picBaseUrl + filePath.
        adDetailBean.setZipName(FileNameUtil.getFileNameFromUrl(filePath));
        new Thread(new Runnable() {
            @Override
            public void run() {
                String downloadUrl = AdPromoteManager.getInstance().picBaseUrl + filePath;
                downloadAndHandle(adDetailBean, downloadUrl, adDownloadCallback);
            }
        }).start();
    }

    /**
     * 广告加载下载
     *
     * @param adDetailBean          广告实体对象
     * @param filePath              文件路径
     * @param adDownloadCallback    广告下载回调事件
     */
    private void downloadAndHandle(ADDetailBean adDetailBean, final String filePath, AdDownloadCallback adDownloadCallback) {
        // When the network condition fails, endRequest is called and the callback receives
        // nothing, not even onStart.
        if (!isNetworkAllowed(adDetailBean)) {
            endRequest();
            return;
        }
        // onStart and markRequested happen only after the network check passes and before the
        // download is queued.
        adDownloadCallback.onStart(adDetailBean);
        // 标记广告为请求过
        AdSwitchChecker.markRequested(adPosition);
        // Files are downloaded into the ad's own directory from getAdDir.
        DownloadManager.getInstance().download(DownloadManager.getInstance().createTask(filePath, null, null, getAdDir(adDetailBean)), new DownloadManager.DownloadListener() {
            @Override
            public void onStatusChanged(DownloadResult task) {
                // Status 5 marks the position loaded before onSuccess; status 4 calls onFailure
                // and then reports the error code; other statuses are ignored.
                if (task.status == 5) {
                    //标记广告已加载
                    AdSwitchChecker.markLoaded(adPosition);
                    Logger.log(logTag, "handleListData 下载成功" + " ident = " + adDetailBean.getIdent());
                    adDownloadCallback.onSuccess(adDetailBean, task);
                } else if (task.status == 4) {
                    Logger.log(logTag, "handleListData 下载失败" + " ident = " + adDetailBean.getIdent());
                    Logger.log(logTag, "handleListData 下载失败 url = " + filePath);
                    adDownloadCallback.onFailure(adDetailBean, task);
                    //标记广告失败上报
                    AdSwitchChecker.reportFailure(adPosition, task.errorCode + "");
                }
            }
        });
    }

    /**
     * mediaType "1" is the only case that isOnlineAd treats as not online.
     */
    private boolean isImageType(ADDetailBean adDetailBean) {
        return "1".equals(adDetailBean.getMediaType());
    }

    private boolean isAdType(ADDetailBean adDetailBean) {
        return "ad".equals(adDetailBean.getAdType());
    }

    /**
     * In publish mode only the "ad" and "selfad" types are read from AdCacheManager; any other
     * type returns an empty string, which callers treat as invalid.
     */
    String getLocalTimeInfo(ADDetailBean adDetailBean) {
        String localTimeInfo = "";
        String saveKey = getSaveKey(adDetailBean);
        Logger.log(logTag, "getLocalTime key = " + saveKey);
        if (App.isPublishMode) {
            String adType = adDetailBean.getAdType();
            if ("ad".equals(adType)) {
                localTimeInfo = AdCacheManager.getInstance().getValue(saveKey);
            } else if ("selfad".equals(adType)) {
                localTimeInfo = AdCacheManager.getInstance().getSelfValue(saveKey);
            }
        } else {
            localTimeInfo = PrefsUtil.getString(saveKey, "");
        }
        return localTimeInfo;
    }

    /**
     * Stores only the update time; in publish mode a type other than "ad" or "selfad" writes
     * nothing.
     */
    void saveLocalTimeInfo(ADDetailBean adDetailBean) {
        String localTimeInfo = adDetailBean.getUpdateTime();
        String saveKey = getSaveKey(adDetailBean);
        if (App.isPublishMode) {
            if ("selfad".equals(adDetailBean.getAdType())) {
                AdCacheManager.getInstance().putSelfValue(saveKey, localTimeInfo);
            } else if ("ad".equals(adDetailBean.getAdType())) {
                AdCacheManager.getInstance().putValue(saveKey, localTimeInfo);
            }
        } else {
            PrefsUtil.putString(saveKey, localTimeInfo);
        }
    }


    /**
     * 保存广告文件的最后修改时间和更新时间
     *
     * @param adDetailBean 广告实体
     * @param localPath    本地图片的全路径
     */
    void saveModifiedTime(ADDetailBean adDetailBean, String localPath) {
        AppUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // lastModified is in milliseconds, and dividing by 1000 gives the seconds that
                // checkLocalFileValid compares; e.g. 1700000000999 ms becomes "1700000000".
                String localModifiedTime = "" + new File(localPath).lastModified() / 1000;
                adDetailBean.setModifiedTime(localModifiedTime);
                // Stored as "modified|update", the form that checkLocalFileValid splits on "|".
                String localTimeInfo = adDetailBean.getModifiedTime() + "|" + adDetailBean.getUpdateTime();
                String saveKey = getSaveKey(adDetailBean);
                // In publish mode a self-ad's value goes to the self store, where getLocalTimeInfo
                // reads it; any other type goes to the regular-ad store.
                if (App.isPublishMode) {
                    if ("selfad".equals(adDetailBean.getAdType())) {
                        AdCacheManager.getInstance().putSelfValue(saveKey, localTimeInfo);
                    } else {
                        AdCacheManager.getInstance().putValue(saveKey, localTimeInfo);
                    }
                } else {
                    PrefsUtil.putString(saveKey, localTimeInfo);
                }
            }
        });
    }

    /**
     * getAdType = ad:普通广告  selfad:自有广告
     *
     * @param adDetailBean 广告实体
     */
    String getSaveKey(ADDetailBean adDetailBean) {
        // Example: type "selfad", position 3, ident "x" gives "selfad_save_3_x".
        return adDetailBean.getAdType() + "_save_" + adPosition + "_" + adDetailBean.getIdent();
    }

    /**
     * A null ad gives an empty string; otherwise the converted bean serialized by Gson.
     */
    protected String toAdMediaJson(ADDetailBean adDetailBean) {
        ADMediaBean bean = toAdMediaBean(adDetailBean);
        if (bean == null) {
            return "";
        }
        String str = new Gson().toJson(bean);
        Logger.log(logTag, "str = " + str);
        return str;
    }

    /**
     * 实体转换
     *
     * @param adDetailBean
     */
    ADMediaBean toAdMediaBean(ADDetailBean adDetailBean) {
        if (adDetailBean == null) {
            return null;
        }
        // Copies the fields needed for display: id goes to AdID and openUrl to AppLink.
        ADMediaBean bean = new ADMediaBean();
        bean.setAdType(adDetailBean.getAdType());
        bean.setMediaAge(adDetailBean.getMediaAge());
        bean.setVertiserId(adDetailBean.getVertiserId());
        bean.setAppKey(adDetailBean.getAppKey());
        bean.setAppName(adDetailBean.getAppName());
        bean.setAppLink(adDetailBean.getOpenUrl());
        bean.setOpenType(adDetailBean.getOpenType());
        bean.setAdID(adDetailBean.getId());
        bean.setMediaType(adDetailBean.getMediaType());
        bean.setUpdateTime(adDetailBean.getUpdateTime());

        bean.setExposureUrl(adDetailBean.getExposureUrl());
        bean.setAppSize(adDetailBean.getAppSize());
        bean.setPm(adDetailBean.getPm());
        bean.setCm(adDetailBean.getCm());
        bean.setClickUrl(adDetailBean.getClickUrl());
        bean.setIdent(adDetailBean.getIdent());
        bean.setShowNum(adDetailBean.getShowNum());

        // The local image path is computed from getLocalPath, not copied from the ad.
        bean.setLocalImagePath(getLocalPath(adDetailBean));
        return bean;
    }

    /**
     * In publish mode lists are read from AdCacheManager's self-value store, where saveToStore
     * writes them.
     */
    String readFromStore(String key) {
        if (App.isPublishMode) {
            return AdCacheManager.getInstance().getSelfValue(key);
        }
        return PrefsUtil.getString(key, "");
    }

    private void saveToStore(String key, String value) {
        if (App.isPublishMode) {
            AdCacheManager.getInstance().putSelfValue(key, value);
        } else {
            PrefsUtil.putString(key, value);
        }
    }

    /**
     * Used by saveOrClearList when a list becomes empty; publish mode removes through removeValue.
     */
    private void removeFromStore(String key) {
        if (App.isPublishMode) {
            AdCacheManager.getInstance().removeValue(key);
        } else {
            PrefsUtil.remove(key);
        }
    }

    /**
     * 应用黑名单
     *
     * @param ident      对应应用
     * @param updateTime 更新的时间
     */
    private void addToBlackList(String ident, String updateTime) {
        // Example: position 3 and ident "x" give "selfad_3_x", which is removed after the ident is
        // black-listed.
        String key = "selfad_" + adPosition + "_" + ident;
        Logger.log(logTag, "写入黑名单 ident =" + ident);
        // 判断是否有黑单名数据
        List<BlackAppBean> blackList;
        // 如果本地存有数据就直接读取并追加，否则就是创建
        if (TextUtils.isEmpty(readStoreValue(selfBlackListKey))) {
            // An empty stored value starts a new list with this ident and update time.
            blackList = new ArrayList<>();
            blackList.add(new BlackAppBean(ident, updateTime));
            Logger.log(logTag, "blackList create");
        } else {
            blackList = readBlackAppList();
            if (blackList != null && blackList.size() > 0) {
                BlackAppBean blackBean = new BlackAppBean(ident, updateTime);
                // Appended only when no equal entry exists, as judged by BlackAppBean's equals.
                if (!blackList.contains(blackBean)) {
                    blackList.add(blackBean);
                }
            }
        }
        removeKey(key);
        saveBlackAppList(blackList);
    }

    /**
     * 默认广告的黑名单列表
     *
     * @param ident 对应应用
     */
    private void addToDefaultBlackList(String ident) {
        // The default black list stores bare idents without update times, and the same
        // "selfad_<position>_<ident>" key is removed afterwards.
        String key = "selfad_" + adPosition + "_" + ident;
        Logger.log(logTag, "写入默认图黑名单 ident =" + ident);
        // 判断是否有黑单名数据
        List<String> blackList;
        // 如果本地存有数据就直接读取并追加，否则就是创建
        if (TextUtils.isEmpty(readStoreValue(defaultBlackListKey))) {
            blackList = new ArrayList<>();
            blackList.add(ident);
            Logger.log(logTag, "DefaultBlackList create");
        } else {
            blackList = readDefaultBlackList();
            if (blackList != null && blackList.size() > 0) {
                if (!blackList.contains(ident)) {
                    blackList.add(ident);
                }
            }
        }
        removeKey(key);
        saveDefaultBlackList(blackList);
    }

    /**
     * Publish mode removes from the self store through removeSelfValue; other modes remove from
     * PrefsUtil.
     */
    private void removeKey(String key) {
        if (App.isPublishMode) {
            AdCacheManager.getInstance().removeSelfValue(key);
        } else {
            PrefsUtil.remove(key);
        }
    }

    /**
     * 保存广告黑名单
     *
     * @param list
     */
    private void saveBlackAppList(List<BlackAppBean> list) {
        // A null or empty list deletes the key instead of storing "[]"; otherwise the JSON is
        // saved through AdPromoteManager.saveCache in every mode.
        if (list == null || list.size() == 0) {
            removeKey(selfBlackListKey);
            return;
        }
        String json = new Gson().toJson(list);
        AdPromoteManager.getInstance().saveCache(selfBlackListKey, json);
    }

    private void clearBlackList() {
        this.removeKey(this.selfBlackListKey);
    }

    public String getAdJson() {
        return getAdJsonFromCache();
    }

    /**
     * 获取广告JSON数据
     */
    String getAdJsonFromCache() {
        // Lookup order is the "_0" self list, then the age-specific list, then getFallbackJson;
        // the first non-empty result wins.
        String adString = readFromStore(selfAdKey);
        if (!TextUtils.isEmpty(adString)) {
            String json = parseFirstValidAd(adString);
            if (!TextUtils.isEmpty(json)) {
                return json;
            }
        }
        return getAdJsonFromCacheSelf();
    }

    /**
     * 返回自有广告的字符串或者是备用广告
     */
    private String getAdJsonFromCacheSelf() {
        // Second step of the lookup; getFallbackJson returns an empty string unless a subclass
        // overrides it.
        String adString = readFromStore(selfAdDataKey);
        if (!TextUtils.isEmpty(adString)) {
            String json = parseFirstValidAd(adString);
            if (!TextUtils.isEmpty(json)) {
                return json;
            }
        }
        return getFallbackJson();
    }

    String getMediaAge() {
        // When AgeUtil gives an empty age, the APP_AGE config integer is used as a string.
        String mediaAge = AgeUtil.getAge();
        if (TextUtils.isEmpty(mediaAge)) {
            mediaAge = App.getInstance().config.getInt("APP_AGE") + "";
        }
        return mediaAge;
    }

    /**
     * 返回第一个可以使用的广告
     * 条件：1.当前时间是否在时间段内 2.广告图已下载到本地 3.不在黑名单列表
     *
     * @param adString
     */
    protected String parseFirstValidAd(String adString) {
        // Returns the first entry in stored order that is in time, has its image file and is on
        // neither black list; the black-list checks run only for ads that pass the first test.
        List<ADDetailBean> adDetailBeans = (List<ADDetailBean>) new Gson().fromJson(adString, new TypeToken<List<ADDetailBean>>() {
        }.getType());
        for (ADDetailBean detailBean : adDetailBeans) {
            // 判断当前时间是否在时间段内 并且广告图已下载到本地
            if (isAdAvailable(detailBean)) {
                // 判断是否是在黑名单
                boolean isBlock = AdRules.isBlockedApp(detailBean.getAppKey());
                // 判断是否在本地自有广告黑名单中
                boolean isExistBlackIdent = isInSelfBlackList(detailBean);
                if (!isBlock && !isExistBlackIdent) {
                    return toAdMediaJson(detailBean);
                }
            }
        }
        return "";
    }

    /**
     * 获取视频路径
     *
     * @param adDetailBean 广告实体对象
     * @return 视频路径
     */
    String getVideoUrl(ADDetailBean adDetailBean) {
        // Only openType "3" has a video URL; every other type gives an empty string.
        if ("3".equals(adDetailBean.getOpenType())) {
            return AdPromoteManager.getInstance().picBaseUrl + adDetailBean.getVideo();
        }
        return "";
    }

    /**
     * 获取广告图路径
     *
     * @param adDetailBean 广告实体对象
     * @return 广告图路径
     */
    String getImagePath(ADDetailBean adDetailBean) {
        return AdPromoteManager.getInstance().picBaseUrl + adDetailBean.getImage();
    }

    /**
     * 判断广告是否在本地自有广告黑名单中
     *
     * @param adDetailBean
     */
    private boolean isInSelfBlackList(ADDetailBean adDetailBean) {
        // Reads and parses the stored list on every call, matching by ident only.
        String ident = adDetailBean.getIdent();
        List<BlackAppBean> blackList = readBlackAppList();
        if (blackList != null && blackList.size() > 0) {
            for (BlackAppBean bean : blackList) {
                if (TextUtils.equals(ident, bean.getIdent())) {
                    return true;
                }
            }
        }
        return false;
    }

    private List<BlackAppBean> readBlackAppList() {
        List<BlackAppBean> list = null;
        // Returns null when nothing is stored or the stored JSON holds no entries, so callers test
        // for null as well as size.
        String blackAppString = readStoreValue(selfBlackListKey);
        if (!TextUtils.isEmpty(blackAppString)) {
            list = (List<BlackAppBean>) new Gson().fromJson(blackAppString, new TypeToken<List<BlackAppBean>>() {
            }.getType());
            if (list == null || list.size() <= 0) {
                list = null;
            }
        }
        return list;
    }


    /**
     * 解压json
     *
     * @param filePath 解压包的路径
     * @param callback 解压回调
     */
    private void unzipJsonFile(String filePath, UnzipCallback callback) {
        Logger.log(logTag, "upZip4Json zip 解压 path = " + filePath);
        try {
            // ".zip" is appended to the download path to find the archive, which is extracted into
            // the folder path that handleJsonInfo stored on jsonInfo.
            ZipUtil.unzip(filePath + ".zip", jsonInfo.getFolderPath());

            // The archive is deleted after extraction; onSuccess runs only after both steps
            // succeed, and any exception before that goes to onError.
            if (App.isPublishMode) {
                ExternalFileUtil.deleteFile(filePath + ".zip");
            } else {
                FileUtil.deleteFile(filePath + ".zip");
            }
            callback.onSuccess();
            Logger.log(logTag, "json zip 删除");
        } catch (Exception e) {
            callback.onError();
            e.printStackTrace();
        }
    }

    /**
     * An inner class, so each instance belongs to a loader and can reach its fields.
     */
    abstract class UnzipCallback {
        public abstract void onSuccess();

        public abstract void onError();
    }

    /**
     * 解压广告文件
     *
     * @param filePath      解压路径
     * @param adDetailBean  广告实体
     * @param fileCallback  解压回调
     */
    void unzipAdFile(String filePath, ADDetailBean adDetailBean, AdFileCallback fileCallback) {
        // Extraction into the ad directory and deletion of the archive run on a new thread; on
        // success onResult is called there, and on an exception the error is only logged and
        // onResult is not called.
        String zipPath = filePath + ".zip";
        Logger.log(logTag, "upZip 解压 path = " + zipPath);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ZipUtil.unzip(zipPath, getAdDir(adDetailBean));

                    if (App.isPublishMode) {
                        ExternalFileUtil.deleteFile(zipPath);
                    } else {
                        FileUtil.deleteFile(zipPath);
                    }
                    fileCallback.onResult(adDetailBean);
                    Logger.log("zip 删除");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * An inner class whose single result callback receives the unzipped ad.
     */
    abstract class AdFileCallback {
        public abstract void onResult(ADDetailBean bean);
    }

    /**
     * 删除本地资源
     *
     * @param path
     */
    public void removeLocalResources(String path) {
        // Deletes the path recursively in either mode; callers pass folders such as the JSON
        // folder or an ad directory, or a single file path.
        Logger.log(logTag, "removeLocalResources = " + path);
        if (App.isPublishMode) {
            FileUtil.deleteRecursively(path);
        } else {
            FileUtil.deleteRecursively(path);
        }
    }

    private String getOpenLabel(ADDetailBean recommendBean) {
        String label = "";
        // Label for statistics by mediaType: "1" and "2" map to fixed labels, "3" to
        // AdSwitchChecker's label for the media age, and anything else to an empty string.
        switch (recommendBean.getMediaType()) {
            case "1":
                label = "独立开屏";
                break;
            case "2":
                label = "通龄";
                break;
            case "3":
                String mediaAge = recommendBean.getMediaAge();
                label = AdSwitchChecker.getAgeLabel(mediaAge);
                break;
        }
        return label;
    }

    boolean isNotEmpty(List<ADDetailBean> adMediaBeans) {
        return adMediaBeans != null && !adMediaBeans.isEmpty();
    }

    /**
     * Reads PrefsUtil directly rather than readFromStore, which matches keys written by
     * saveAdListToStore, such as adKey.
     */
    String getParsedAd(String adKey) {
        String adString = PrefsUtil.getString(adKey, "");
        if (!TextUtils.isEmpty(adString)) {
            return parseFirstValidAd(adString);
        }
        return "";
    }

    /**
     * 上报展示
     *
     * @param refer        上报标识
     * @param adDetailBean 广告实体
     */
    void reportAdShow(String refer, ADDetailBean adDetailBean) {
        // The label comes from the ad's mediaType, and the ad id is reported with it.
        String label = getOpenLabel(adDetailBean);
        AdStatistics.getInstance().reportShow(refer, label, adDetailBean.getId());
    }

    /**
     * 处理展示次数，达到次数后写入黑名单
     *
     * @param saveKey        Key
     * @param showNum        写入黑名单的更新时间，默认广告为 -1
     * @param needBlackTimes 写入黑名单需要的展示次数
     */
    public void handleShowCount(String saveKey, String showNum, String needBlackTimes) {
        // The count comes from AdPromoteManager's cache, and an absent value is converted by
        // AdPosUtils.toInt.
        String keyCount = AdPromoteManager.getInstance().getCacheValue(saveKey);
        // Takes the third "_"-separated field of saveKey; e.g. "a_b_c_d" gives "c".
        String ident = saveKey.split("_")[2];
        int limitNum = AdPosUtils.toInt(needBlackTimes);
        int showCount = AdPosUtils.toInt(keyCount) + 1;
        // Example: stored "2" and needBlackTimes "3" give a count of 3, so the ident is
        // black-listed and the count is not saved; stored "1" would save "2". showNum "-1" selects
        // the default black list.
        if (showCount >= limitNum) {
            if ("-1".equals(showNum)) {
                addToDefaultBlackList(ident);
            } else {
                addToBlackList(ident, showNum);
            }
        } else {
            AdPromoteManager.getInstance().saveCache(saveKey, "" + showCount);
        }
    }


    String getRecommendAdJson() {
        // Empty defaultAds gives an empty string; otherwise filterDefaultBlackList may first drop
        // the default black list.
        if (defaultAds == null || defaultAds.size() <= 0) {
            return "";
        }
        filterDefaultBlackList();
        for (int i = 0; i < defaultAds.size(); i++) {
            DefaultDataBean dataBean = defaultAds.get(i);
            String image = getDefaultImage(dataBean);
            // Image paths are given the recommend resource prefix: "a.png" becomes
            // "res/img/xx/g/recommend/a.png", while an already prefixed path is kept.
            if (!image.startsWith("res/img/xx/g/recommend/")) {
                image = "res/img/xx/g/recommend/" + image;
            }
            if (!isDefaultAdValid(dataBean, image)) {
                continue;
            }
            // A local path already set on the bean is kept; only an empty one takes the prefixed
            // image path.
            if (TextUtils.isEmpty(dataBean.getLocalImagePath())) {
                dataBean.setLocalImagePath(image);
            }
            // The first valid entry in list order wins.
            return toDefaultMediaJson(dataBean);
        }
        return "";
    }

    private String toDefaultMediaJson(DefaultDataBean dataBean) {
        if (dataBean == null) {
            return "";
        }
        ADMediaBean bean = toDefaultMediaBean(dataBean);
        if (bean == null) {
            return "";
        }
        String str = new Gson().toJson(bean);
        Logger.log(logTag, "str = " + str);
        return str;
    }

    /**
     * 默认广告的实体转换成广告显示所需要参数
     *
     * @param dataBean 默认广告的实体
     * @return  广告实体
     */
    ADMediaBean toDefaultMediaBean(DefaultDataBean dataBean) {
        if (dataBean == null) {
            return null;
        }
        ADMediaBean bean = new ADMediaBean();
        // AdID is filled from the app key, and adType is always "default", which sets these apart
        // from "ad" and "selfad".
        bean.setAdID(dataBean.getAppKey());
        bean.setAppKey(dataBean.getAppKey());
        bean.setAppName(dataBean.getAppName());
        bean.setAppLink(dataBean.getOpenUrl());
        bean.setUpdateTime(dataBean.getUpdateTime());
        bean.setIdent(dataBean.getIdent());
        bean.setShowNum(dataBean.getShowNum());
        bean.setLocalImagePath(dataBean.getLocalImagePath());
        bean.setAdType("default");
        return bean;
    }

    /**
     * Hook for subclasses; by default the bean's image field is used.
     */
    protected String getDefaultImage(DefaultDataBean dataBean) {
        return dataBean.getImage();
    }

    private boolean isDefaultBlocked(DefaultDataBean dataBean) {
        // Reads the stored default black list on every call.
        String ident = dataBean.getIdent();
        List<String> blackList = readDefaultBlackList();
        return blackList != null && blackList.size() > 0 && blackList.contains(ident);
    }

    //如果默认广告都被过滤，就删除默认广告黑名单
    void filterDefaultBlackList() {
        // An absent or empty stored list leaves everything unchanged.
        List<String> blackList = readDefaultBlackList();
        List<String> result = new ArrayList<>();
        if (blackList == null || blackList.size() == 0) {
            return;
        }
        for (String ident : blackList) {
            if (!TextUtils.isEmpty(ident)) {
                result.add(ident);
            }
        }

        // Keeps the first occurrence of each non-blank ident; e.g. [a, b, a] becomes [a, b].
        List<String> list = new ArrayList<String>();
        // 去重
        for (String str : result) {
            if (Collections.frequency(list, str) < 1)
                list.add(str);
        }
        result = list;

        // Stays true only when every default ad is listed, is on BlackListManager's list, or is
        // this app; the loop does not stop early.
        boolean isAllBlocked = true;
        for (DefaultDataBean dataBean : defaultAds) {
            if (!result.contains(dataBean.getIdent())
                    && isNotInAppBlacklist(dataBean.getAppKey())
                    && !App.getInstance().appKey.equals(dataBean.getAppKey())) {
                isAllBlocked = false;
            }
        }
        // When every default ad is blocked, the default black list is dropped so they can be shown
        // again.
        if (isAllBlocked) {
            removeKey(defaultBlackListKey);
        }
    }

    private void saveDefaultBlackList(List<String> list) {
        // A null or empty list deletes the key; otherwise the JSON is saved through
        // AdPromoteManager.saveCache.
        if (list == null || list.size() == 0) {
            removeKey(defaultBlackListKey);
            return;
        }
        String json = new Gson().toJson(list);
        AdPromoteManager.getInstance().saveCache(defaultBlackListKey, json);
    }

    private List<String> readDefaultBlackList() {
        List<String> list = null;
        // Returns null when nothing is stored or the stored JSON holds no idents.
        String blackAppString = readStoreValue(defaultBlackListKey);
        if (!TextUtils.isEmpty(blackAppString)) {
            list = (List<String>) new Gson().fromJson(blackAppString, new TypeToken<List<String>>() {
            }.getType());
            if (list == null || list.size() <= 0) {
                list = null;
            }
        }
        return list;
    }


    /**
     * 广告下载的的回调
     */
    abstract class AdDownloadCallback {
        /**
         * 开始请求
         */
        public abstract void onStart(ADDetailBean adDetailBean);

        /**
         * 下载成功
         */
        public abstract void onSuccess(ADDetailBean adDetailBean, DownloadResult task);

        /**
         * 下载失败
         */
        public abstract void onFailure(ADDetailBean adDetailBean, DownloadResult task);
    }


    /**
     * 读取缓存的值
     * 如果是publish模式，则从缓存读取，否则从sp读取
     *
     * @param saveKey 存储的key
     * @return 取值
     */
    private String readStoreValue(String saveKey) {
        // In publish mode the black lists are read through getStoredValue, a different accessor
        // from readFromStore's getSelfValue.
        if (App.isPublishMode) {
            return AdCacheManager.getInstance().getStoredValue(saveKey);
        }
        return PrefsUtil.getString(saveKey, "");
    }

    /**
     * 判断是否已经请求广告列表
     *
     * @return true 没有进行过请求（新的请求）  false：已经请求过
     */
    private boolean canRequestAdList() {
        // adRequested starts false, so only the first loadAds call passes.
        return !adRequested;
    }

    /**
     * 标记已经开启请求
     */
    private void markRequesting() {
        // Set before the paths are computed, and never cleared in this class.
        this.adRequested = true;
    }

    /**
     * 结束请求
     */
    protected void endRequest() {
        // By default it only logs; loading calls it on each ending path except when no server info
        // is given and no JSON file exists.
        Logger.log(logTag, "endRequestAdList");
    }

    /**
     * 备用广告的JSON数据
     */
    protected String getFallbackJson() {
        // The last step of getAdJsonFromCache; it returns an empty string unless a subclass
        // overrides it.
        return "";
    }

    /**
     * 组装广告
     */
    protected abstract void onAdsAssembled();

    /**
     * 展示广告
     *
     * @param adDetailBean 广告实体
     */
    protected abstract void onShowAd(ADDetailBean adDetailBean);

    /**
     * 数据解析成功
     *
     * @param adJsonBeans
     */
    protected abstract void onJsonParsed(ADJsonBean adJsonBeans);

}
