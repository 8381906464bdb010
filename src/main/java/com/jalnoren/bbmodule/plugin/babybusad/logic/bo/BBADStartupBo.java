/*
 * Builds a JSON-style description of a startup ad from an ad unit when the ad's image is already
 * saved under the startup folder, and caches that text in a key-chain entry. When the image is
 * absent it downloads it on a background thread and returns the last cached description instead.
 * Static fields hold the latest ad's values. The image base name in timestamp is set by getADData
 * and read later by the download code, so getADData must run first. isShowing tells callers
 * whether a non-empty description was returned.
 */
package com.jalnoren.bbmodule.plugin.babybusad.logic.bo;

import android.app.Activity;

import com.jalnoren.bbmodule.plugin.babybusad.PluginJalnorenAd;
import com.jalnoren.bbmodule.plugin.babybusad.logic.BBADUnitData;
import com.jalnoren.bbmodule.utils.BBCodeC;
import com.jalnoren.bbmodule.utils.BBFileUtil;
import com.jalnoren.bbmodule.utils.SDCardUtil;
import com.jalnoren.bbmodule.utils.common.BBApplication;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动广告
 */
public class BBADStartupBo extends BBADBaseBo {

    /**
     * Image base name taken from the ad URL. The download thread reads whatever value the most
     * recent getADData call stored here.
     */
    private static String timestamp = "img";
    private static String appKey;
    private static String appName;
    private static String appLink;
    private static String appImagePath;
    private static String umKey;

    /**
     * Key-chain entry under which readKcResult and writeKcResult keep the last non-empty result.
     */
    private static String kc_img = "cbbpblb_" + "bo_1";

	/**
	 * Inserted into the result without quotes, so it must already be JSON array text; empty or
	 * missing becomes "[]".
	 */
	private static String exprosureUrl = "";
	private static int openType;

	public static boolean  isShowing = false;

    /**
     * Returns "{}" or a description read from cache when the image is not on disk yet; otherwise
     * returns the freshly built description and caches it. Null data skips straight to the cache
     * read.
     */
    public static String getADData(final Activity act, BBADUnitData data) throws Exception {
		isShowing = false;
        String result = "{}";
        if (data != null) {
            final String adId = data.getAdID();
            final String url = data.getUrl();
            appKey = data.getAppKey();
            // The text between the last slash and the last dot, so a URL ending in "/banner.png"
            // gives "banner". A null URL, or a URL whose last dot comes before its last slash,
            // throws to the caller.
            timestamp = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
            // PNG is checked before JPG; the expected file is AD_FOLDER_STARTUP + "a_" + adId +
            // "/" + timestamp + extension.
            if (BBFileUtil.checkFileInSdcardDir(act, PluginJalnorenAd.AD_FOLDER_STARTUP + "a_" + adId + "/" + timestamp+ ".png")) {
                appName = data.getAppName();
                appLink = data.getOpenUrl();
                appImagePath = SDCardUtil.getSDPATH() + PluginJalnorenAd.AD_FOLDER_STARTUP + "a_" + adId + "/" + timestamp+ ".png";
                umKey = data.getUmKey();
                exprosureUrl = data.getExposureUrl();
                // Trimming first means a blank exposure URL also falls back to "[]", keeping the
                // output parseable.
                if (exprosureUrl != null) {
                    exprosureUrl = exprosureUrl.trim();
                }
                if(exprosureUrl==null || "".equals(exprosureUrl)){
                    exprosureUrl = "[]";
                }
                openType = data.getOpenType();
                // openType is written as a quoted string, not a number.
                result = "{\"appKey\":\"" + appKey + "\",\"appName\":\"" + appName + "\",\"appLink\":\"" + appLink + "\",\"appImagePath\":\"" + appImagePath + "\",\"umKey\":\"" + umKey +  "\",\"exprosureUrl\":" + exprosureUrl +  ",\"openType\":\"" + openType + "\"}";
				isShowing = true;
            }else if (BBFileUtil.checkFileInSdcardDir(act, PluginJalnorenAd.AD_FOLDER_STARTUP + "a_" + adId + "/" + timestamp+ ".jpg")) {
                appName = data.getAppName();
                appLink = data.getOpenUrl();
                appImagePath = SDCardUtil.getSDPATH() + PluginJalnorenAd.AD_FOLDER_STARTUP + "a_" + adId + "/" + timestamp+ ".jpg";
                umKey = data.getUmKey();
                exprosureUrl = data.getExposureUrl();
                if (exprosureUrl != null) {
                    exprosureUrl = exprosureUrl.trim();
                }
                if(exprosureUrl==null || "".equals(exprosureUrl)){
                    exprosureUrl = "[]";
                }
                openType = data.getOpenType();
                result = "{\"appKey\":\"" + appKey + "\",\"appName\":\"" + appName + "\",\"appLink\":\"" + appLink + "\",\"appImagePath\":\"" + appImagePath + "\",\"umKey\":\"" + umKey +  "\",\"exprosureUrl\":" + exprosureUrl +  ",\"openType\":\"" + openType + "\"}";
				isShowing = true;
            } else {
                // Neither image exists: fetch it in the background and leave result as "{}", so
                // this call falls back to the cache and a later call can find the file.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handlerLoading(act, adId, url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
        // result is never null here, so exactly one branch runs: read the cache on "{}", refresh
        // it otherwise.
        if (result != null && "{}".equals(result)) {
            // 使用keychain中新图片
            result = readKcResult();
        } else if (result != null && !"{}".equals(result)) {
            // kc结果更换
            writeKcResult(result);
        }
        return result;
    }

    /**
     * Reads the cached string written by writeKcResult and swaps the encoded umKey, the text
     * between "umKey":" and the next quote, for its decoded value; the rest stays as it was
     * stored.
     */
    private static String readKcResult() {
        // An empty or missing entry yields "{}" and isShowing false.
        String deValue = BBApplication.getInstance().getKeyChain(kc_img);
        if (deValue != null && !"".equals(deValue)) {
            String umValue = umKeyOf(deValue);
            String deUmKey = "";
            // An empty or blank umKey is not decoded. It is written back as "".
            if (!"".equals(umValue) && !" ".equals(umValue)) {
                try {
                    // 解码
                    BBCodeC.sk = "YOUR_CODEC_KEY";
                    deUmKey = BBCodeC.decode(umValue);
                } catch (Exception e) {
                    e.printStackTrace();
                    deUmKey = "";
                }
            }
            deValue = withUmKey(deValue, deUmKey);
			// Any non-empty cached entry counts as showing; the image path in it is not checked
			// here.
			isShowing = true;
        } else {
            deValue = "{}";
			isShowing = false;
        }
        return deValue;
    }

    /**
     * Stores the result asynchronously, with its umKey stored encoded.
     */
    private static void writeKcResult(final String value) throws Exception {
        // Runs on its own thread, so getADData returns before the entry is written and an
        // immediate readKcResult can still see the older value.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (value != null && !"".equals(value)) {
                    try {
                        // 编码
                        BBCodeC.sk = "YOUR_CODEC_KEY";
                        String deumKey = "";
                        String valueUmKey = umKeyOf(value);
                        // An empty umKey is stored empty rather than encoded.
                        if (!"".equals(valueUmKey)) {
                            deumKey = BBCodeC.encode(valueUmKey);
                        }
                        String result = withUmKey(value, deumKey);
                        BBApplication.getInstance().setKeyChain(kc_img, result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * True only when the text parses as JSON and its appImagePath names an existing file; bad JSON
     * or a missing key returns false.
     */
    private static boolean checkKcResultEnable(Activity act, String data) {
        JSONObject resObj;
        try {
            resObj = new JSONObject(data);
            String path = resObj.getString("appImagePath");
            if (SDCardUtil.checkFileExist(path)) {
                return true;
            } else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void writeAdData(String path) {
    }

    private static void handlerLoading(final Activity act, String adId, String url) throws Exception {
        // Strips every "a_" and then adds one prefix, so "7" and "a_7" both become "a_7".
        if (adId != null && !"".equals(adId)) {
            adId = adId.replace("a_", "");
        }
        adId = "a_" + adId;

        if (!BBFileUtil.checkFileInSdcardDir(act, PluginJalnorenAd.AD_FOLDER_STARTUP)) {
            // 如果不存在目录创建
            BBFileUtil.createFileToSdcardDir(act, PluginJalnorenAd.AD_FOLDER_STARTUP);
        }
        File file = new File(SDCardUtil.getSDPATH() + PluginJalnorenAd.AD_FOLDER_STARTUP);
        // Canonical paths resolve ".." and links, so an ad id that would place the file outside
        // the startup folder ends the load with no download.
        if (!isInsideFolder(file, new File(new File(file, adId), timestamp + ".png"))) {
            return;
        }
        String[] files = file.list();

        boolean isAdId = false;
        int count = 0, minAdId = 0;

        if (files != null && files.length > 0) {
            String name;
            // Counts "a_" folders and finds the smallest numeric id, e.g. a_3, a_10, a_7 give
            // count 3 and minimum 3. 0 marks "no minimum yet", and a suffix that is not a number
            // throws, ending the load.
            for (int i = 0; i < files.length; i++) {
                name = files[i];
                if (name.startsWith("a_")) {
                    count++;
                    if (adId.equals(name)) {
                        isAdId = true;
                    }
                    int currentId = Integer.parseInt(name.split("_")[1]);
                    if (minAdId == 0) {
                        minAdId = currentId;
                    }
                    if (minAdId > currentId) {
                        minAdId = currentId;
                    }
                }
            }
        }

        // Creates the folder only when the scan did not find it.
        if (!isAdId) {
            // 如果不存在此启动广告目录创建
            BBFileUtil.createFileToSdcardDir(act,  PluginJalnorenAd.AD_FOLDER_STARTUP + adId + "/");
        }
        // Only a URL ending in ".jpg" keeps that extension; any other URL is saved as ".png".
        String endStr = ".png";
        if(url.endsWith(".jpg")){
            endStr = ".jpg";
        }
        // 下载
        handlerDownload(url, SDCardUtil.getSDPATH() + PluginJalnorenAd.AD_FOLDER_STARTUP + adId + "/"  + timestamp + endStr);

        // count comes from the scan before this ad's folder was created, so a new folder is not
        // included in it.
        if (count > PluginJalnorenAd.AD_BUFFER_POOL_SIZE) {
            //数量大于缓冲池时，删除最小的
            String deletePath = SDCardUtil.getSDPATH() + PluginJalnorenAd.AD_FOLDER_STARTUP + "a_" + minAdId + "/";
            BBFileUtil.deleteDirectory(new File(deletePath));
        }
    }

    /**
     * The trailing separator stops a sibling such as "startup2" from matching base "startup"; a
     * target equal to the base also gives false.
     */
    private static boolean isInsideFolder(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.startsWith(basePath + File.separator);
    }

    private static void handlerDownload(String url, String fileName) throws Exception {
        // 下载文件
        String endStr = ".png";
        if(fileName.endsWith(".jpg")){
            endStr = ".jpg";
        }
        // Swaps "/banner.png" for "/banner.temp" in the path, using the shared timestamp, so the
        // name must still match the one the caller built.
        final String tempFileName = fileName.replace("/" + timestamp + endStr, "/" + timestamp + ".temp");
        final File tempFile = new File(tempFileName);
        BBFileUtil.copyURLToFile(new URL(url), tempFile);
        // Downloading to a temp name first keeps the existence checks in getADData from seeing a
        // partly written image.
        tempFile.renameTo(new File(fileName));
    }
}
