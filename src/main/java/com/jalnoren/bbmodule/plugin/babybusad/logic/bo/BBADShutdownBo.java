/*
 * Returns a shutdown ad as a JSON-like string for an ad whose image is already stored on the SD
 * card. Otherwise it starts a background download and falls back to the last result kept in the
 * application key chain. getADData fills the static fields, and the download thread reads
 * them later, so a new call can overwrite values a pending thread still uses.
 * readKcResult and writeKcResult are a matched pair: the stored copy holds umKey encoded with
 * BBCodeC, and reading decodes it back.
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

public class BBADShutdownBo extends BBADBaseBo {

	/**
	 * False when getADData starts, and true once a result was built from a stored image or read
	 * back from the cache.
	 */
	public static boolean isShowing;

	/**
	 * File name of the current image without its extension; it is set by getADData and read by
	 * handlerLoading and handlerDownload to name the target and temp files.
	 */
	private static String timestamp = "img";
	/**
	 * Key of the key-chain entry that holds the last good result.
	 */
	private static String kc_img = "cbbpblb_bo_2";
	private static String appKey;
	private static String appName;
	private static String appLink;
	private static String appImagePath;
	private static String umKey;
	/**
	 * Inserted into the result without quotes, so it must already be a JSON value; blank input
	 * becomes "[]".
	 */
	private static String exprosureUrl = "";
	private static int openType;

	/**
	 * 获取关机数据
	 * @param act 上下文
	 * @param adData 广告数据
	 * @return 广告数据结构
	 * @throws Exception
	 */
	public static String getADData(final Activity act, BBADUnitData adData)
			throws Exception {
		isShowing = false;
		String adRes = "{}";
		if (null != adData) {
			String adId = adData.getAdID();
			final String url = adData.getUrl();

			appKey = adData.getAppKey();
			// 从Url中取出文件名，用于判断本地是否已下载
			timestamp = url.substring(url.lastIndexOf("/") + 1,
					url.lastIndexOf("."));
			// 关机广告暂时支持两种格式
			if (BBFileUtil.checkFileInSdcardDir(act,
					PluginJalnorenAd.AD_FOLDER_SHUTDOWN + "a_" + adId + "/"
							+ timestamp + ".png")) {
				// A .png is checked before a .jpg, so when both exist the .png wins.
				appName = adData.getAppName();
				appLink = adData.getOpenUrl();
				appImagePath = SDCardUtil.getSDPATH()
						+ PluginJalnorenAd.AD_FOLDER_SHUTDOWN + "a_" + adId
						+ "/" + timestamp + ".png";
				umKey = adData.getUmKey();

				// Trimmed first, so an exposure URL of only spaces also falls back to "[]".
				exprosureUrl = adData.getExposureUrl() == null ? null : adData.getExposureUrl().trim();
				if (exprosureUrl == null || "".equals(exprosureUrl)) {
					exprosureUrl = "[]";
				}

				openType = adData.getOpenType();
				// Built by hand, so quotes in any field value are not escaped; openType goes in as
				// a quoted string.
				adRes = "{\"appKey\":\""
						+ appKey
						+ "\",\"appName\":\""
						+ appName
						+ "\",\"appLink\":\""
						+ appLink
						+ "\",\"appImagePath\":\""
						+ appImagePath
						+ "\",\"umKey\":\""
						+ umKey
						+ "\",\"exprosureUrl\":"
						+ exprosureUrl
						+ ",\"openType\":\""
						+ openType
						+ "\"}";

				isShowing = true;
			} else if (BBFileUtil.checkFileInSdcardDir(act,
					PluginJalnorenAd.AD_FOLDER_SHUTDOWN + "a_" + adId + "/"
							+ timestamp + ".jpg")) {
				appName = adData.getAppName();
				appLink = adData.getOpenUrl();
				appImagePath = SDCardUtil.getSDPATH()
						+ PluginJalnorenAd.AD_FOLDER_SHUTDOWN + "a_" + adId
						+ "/" + timestamp + ".jpg";
				umKey = adData.getUmKey();

				exprosureUrl = adData.getExposureUrl() == null ? null : adData.getExposureUrl().trim();
				if (exprosureUrl == null || "".equals(exprosureUrl)) {
					exprosureUrl = "[]";
				}

				openType = adData.getOpenType();
				adRes = "{\"appKey\":\""
						+ appKey
						+ "\",\"appName\":\""
						+ appName
						+ "\",\"appLink\":\""
						+ appLink
						+ "\",\"appImagePath\":\""
						+ appImagePath
						+ "\",\"umKey\":\""
						+ umKey
						+ "\",\"exprosureUrl\":"
						+ exprosureUrl
						+ ",\"openType\":\""
						+ openType
						+ "\"}";

				isShowing = true;
			} else {

				// Downloads off the calling thread; this call still returns the cached result, and
				// the new image is only used by a later call that finds the file.
				new Thread(new Runnable() {
					public void run() {
						try {
							// 启动下载流程
							handlerLoading(act, adId, url);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
		// 没有可用数据时，读取上次的缓存数据
		if (null != adRes && "{}".equals(adRes)) {
			// Reached when adData is null or the image is missing.
			adRes = readKcResult();
		} else if (null != adRes && !"{}".equals(adRes)) {
			// 有数据返回，更新缓存
			writeKcResult(adRes);
		}
		return adRes;
	}

	private static String readKcResult() {
		String adRes = "";

		String ser = BBApplication.getInstance().getKeyChain(kc_img);

		if (null != ser && !"".equals(ser)) {
			// The encoded umKey, as writeKcResult wrote it.
			String umValue = umKeyOf(ser);
			String deUmKey = "";
			if (!"".equals(umValue) && !" ".equals(umValue)) {
				try {
					BBCodeC.sk = "YOUR_CODEC_KEY";
					// A failed decode leaves umKey empty instead of dropping the cached result.
					deUmKey = BBCodeC.decode(umValue);
				} catch (Exception e) {
					deUmKey = "";
					e.printStackTrace();
				}
			}
			// Keeps the stored string, swapping in the decoded umKey.
			adRes = withUmKey(ser, deUmKey);

			isShowing = true;
		} else {
			isShowing = false;

			adRes = "{}";
		}

		return adRes;
	}

	/**
	 * Stores value, with its umKey encoded.
	 */
	private static void writeKcResult(final String value) throws Exception {
		new Thread(new Runnable() {
			public void run() {
				// 开启一条线程保存广告数据
				if (null != value && !"".equals(value)) {
					try {
						BBCodeC.sk = "YOUR_CODEC_KEY";
						String deumKey = "";
						String valueUmKey = umKeyOf(value);
						if (!"".equals(valueUmKey)) {
							deumKey = BBCodeC.encode(valueUmKey);
						}
						String temp = withUmKey(value, deumKey);

						BBApplication.getInstance().setKeyChain(kc_img, temp);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * True only if ser parses as JSON and its appImagePath file exists; a parse error yields
	 * false.
	 */
	private static boolean checkKcResultEnable(Activity act, String ser) {
		JSONObject jobj;
		try {
			jobj = new JSONObject(ser);
			String appImagePath = jobj.getString("appImagePath");
			if (SDCardUtil.checkFileExist(appImagePath)) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 下载广告文件到本地位置。
	 * 缓存超出上限时，删除adId最小的关机广告目录
	 * 
	 * @param act
	 *            宿主环境
	 * @param adId
	 *            广告Id
	 * @param url
	 *            地址
	 * @throws Exception
	 */
	private static void handlerLoading(Activity act, String adId, String url) throws Exception {
		if (null != adId && !"".equals(adId)) {
			// Strips any prefix so that both "7" and "a_7" become "a_7" below.
			adId = adId.replace("a_", "");
		}
		adId = "a_" + adId;

		String shutdownFolder = SDCardUtil.getSDPATH()
				+ PluginJalnorenAd.AD_FOLDER_SHUTDOWN;
		// Returns without downloading when the target path, once made canonical, lies outside the
		// shutdown folder.
		if (!isInsideFolder(new File(shutdownFolder), shutdownFolder + adId
				+ "/" + timestamp + ".png")) {
			return;
		}

		if (!BBFileUtil.checkFileInSdcardDir(act,
				PluginJalnorenAd.AD_FOLDER_SHUTDOWN)) {
			// 文件不存在的话，需要创建存放图片的总文件目录
			BBFileUtil.createFileToSdcardDir(act,
					PluginJalnorenAd.AD_FOLDER_SHUTDOWN);
		}

		File file = new File(SDCardUtil.getSDPATH()
				+ PluginJalnorenAd.AD_FOLDER_SHUTDOWN);
		String[] files = file.list();
		if (null != files && files.length > 0) {
			int count = 0;
			boolean isFind = false;
			int tempMin = 0;
			for (int i = 0; i < files.length; i++) {
				String temp = files[i];
				if (temp.startsWith("a_")) {
					count++;
					// 检测是否找到
					if (adId.equals(temp)) {
						isFind = true;
					}

					// A name like "a_x" makes parseInt throw, which ends the download; the thread
					// catching it prints the trace.
					int tempId = Integer.parseInt(temp.split("_")[1]);
					// 0 marks tempMin as unset, so the first id seen seeds it. For a_5, a_3 and
					// a_9 it ends at 3.
					if (0 == tempMin) {
						tempMin = tempId;
					}
					if (tempMin > tempId) {
						tempMin = tempId;
					}

				}
			}

			// Creates the ad folder only if it was not listed.
			if (!isFind) {
				// 创建同级广告文件目录
				BBFileUtil.createFileToSdcardDir(act,
						PluginJalnorenAd.AD_FOLDER_SHUTDOWN + adId + "/");
			}

			String endStr = ".png";
			if (url.endsWith(".jpg")) {
				endStr = ".jpg";
			}
			// 开始下载广告文件到指定目录
			handlerDownload(url, SDCardUtil.getSDPATH()
					+ PluginJalnorenAd.AD_FOLDER_SHUTDOWN + adId + "/"
					+ timestamp + endStr);

			// count was taken before this ad's folder was added; when it is over the pool size,
			// the folder with the smallest id is deleted, even if it is this ad's own folder.
			if (count > PluginJalnorenAd.AD_BUFFER_POOL_SIZE) {
				// 缓存超出上限时，删除最小id的关机广告
				String tempFolder = SDCardUtil.getSDPATH()
						+ PluginJalnorenAd.AD_FOLDER_SHUTDOWN + "a_" + tempMin
						+ "/";
				// 删除文件
				BBFileUtil.deleteDirectory(new File(tempFolder));
			}

		} else {
			// 总文件目录为空，创建AdId目录
			BBFileUtil.createFileToSdcardDir(act,
					PluginJalnorenAd.AD_FOLDER_SHUTDOWN + adId + "/");
			// 下载
			String endStr = ".png";
			if (url.endsWith(".jpg")) {
				endStr = ".jpg";
			}
			// 开始下载广告文件到指定目录
			handlerDownload(url, SDCardUtil.getSDPATH()
					+ PluginJalnorenAd.AD_FOLDER_SHUTDOWN + adId + "/"
					+ timestamp + endStr);
		}
	}

	/**
	 * Appending the separator means a sibling such as "shutdown2" does not match the base
	 * "shutdown".
	 */
	private static boolean isInsideFolder(File base, String path)
			throws IOException {
		String basePath = base.getCanonicalPath() + File.separator;
		return new File(path).getCanonicalPath().startsWith(basePath);
	}

	private static void handlerDownload(String url, String filename)
			throws Exception {
		String endStr = ".png";
		if (filename.endsWith(".jpg")) {
			endStr = ".jpg";
		}

		// Replaces "/<timestamp>.png" or ".jpg" with ".temp", so ".../a_7/pic12.png" downloads to
		// ".../a_7/pic12.temp" first.
		String tempFileName = filename.replace("/" + timestamp + endStr, "/"
				+ timestamp + ".temp");

		File tempFile = new File(tempFileName);
		// 首先保存到temp
		BBFileUtil.copyURLToFile(new URL(url), tempFile);

		// The image name only appears once the whole file is copied, so getADData never sees a
		// partial download; the result of renameTo is not checked.
		tempFile.renameTo(new File(filename));
	}
}
