/*
 * Wraps the Umeng update agent. getUpdateInfo configures the agent and forces an update check
 * whose answer goes to the caller's listener. startDownload downloads a package from a given path
 * and turns the agent's download events into DownloadListener calls. Both work by setting static
 * agent state that all callers share.
 */
package com.ralbetec.jalnoren.plugins;

import android.app.Activity;
import android.util.Log;

import com.jalnoren.bbmodule.utils.common.BBApplication;

import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class PluginUmengUpdate{
	private final static String TAG = "PluginUmengUpdate";
	/** 本地static int值,记录当前版本信息   */
	public static int versionCode = 0;

	/** 请求升级 */
	public static void getUpdateInfo(UmengUpdateListener listener, String key, String channel,Activity activity){
		versionCode = 0;
		UmengUpdateAgent.setAppkey(key);
		UmengUpdateAgent.setChannel(channel);
		UmengUpdateAgent.setUpdateListener(listener);
		// Requests full packages only and turns off the built-in dialog, so the listener alone
		// handles the answer. Any network is allowed, and forceUpdate starts the check for the
		// given activity.
		UmengUpdateAgent.setDeltaUpdate(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.forceUpdate(activity);
	}

	/** 开始下载 */
	public static void startDownload(String path, final DownloadListener downloadListener) {
		// download
		 if(downloadListener != null) {
			 UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {
				 @Override
				 public void OnDownloadStart() {
					 Log.d(TAG, "下载开始");
					 downloadListener.onDownloadTaskStart();
				 }

				 @Override
				 public void OnDownloadUpdate(int progress) {
					 Log.d(TAG, "下载进度 " + progress);
					 // Progress arrives as a percentage, so 45 becomes 0.45.
					 downloadListener.onDownloadTaskProgress((float) progress / 100.0f);
				 }

				 @Override
				 public void OnDownloadEnd(int result, String file) {
					 Log.d(TAG, "下载结束 " + file);
					 // Only the fail and success codes reach the listener. The restart code is
					 // only logged, and any other value is ignored without a callback.
					 switch (result) {
						 case 0: // DOWNLOAD_COMPLETE_FAIL
							 downloadListener.onDownloadTaskFailure(file);
							 Log.d(TAG, "DOWNLOAD_COMPLETE_FAIL");
							 break;
						 case 1: // DOWNLOAD_COMPLETE_SUCCESS
							 downloadListener.onDownloadTaskSuccess(file);
							 Log.d(TAG, "DOWNLOAD_COMPLETE_SUCCESS");
							 break;
						 case 3: // DOWNLOAD_NEED_RESTART
							 Log.d(TAG, "DOWNLOAD_NEED_RESTART");
							 break;
						 default:
							 break;
					 }
				 }
			 });
		 }

		// The agent downloads the package at the path and reports to the listener set above.
		UpdateResponse updateInfo = new UpdateResponse(null);
		updateInfo.path = path;
		UmengUpdateAgent.startDownload(BBApplication.getInstance(), updateInfo);
	}

}
