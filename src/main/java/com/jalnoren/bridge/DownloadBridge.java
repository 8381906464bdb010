/*
 * Passes download, unzip and pause requests to the "Download" provider, looked up on each call.
 * All four methods return void, so a request made with no provider registered is dropped and
 * nothing reports it.
 */
package com.jalnoren.bridge;

import com.jalnoren.plugins.interfaces.DownloadApi;

public class DownloadBridge extends ServiceLocator {

	public static void downloadFromServer(String redirectUrl, String packageName, String version) {
		DownloadApi api = getService("Download");
		if (null == api) {
			return;
		}
		api.downloadFromServer(redirectUrl, packageName, version);
	}

	public static void unZip(String from) {
		DownloadApi api = getService("Download");
		if (null == api) {
			return;
		}
		api.unZip(from);
	}

	public static void downloadApkForIntro(String mPageName, String packageName,
                                           String version, boolean mIsFromIniGameAd) {
		DownloadApi api = getService("Download");
		if (null == api) {
			return;
		}
		// downloadApkForIntro maps onto the provider's dlApk4Introduction and passes its four
		// arguments in the same order.
		api.dlApk4Introduction(mPageName, packageName, version, mIsFromIniGameAd);
	}

	public static void pauseDownload() {
		DownloadApi api = getService("Download");
		if (null == api) {
			return;
		}
		api.pauseDownload();
	}

}
