/*
 * Network and device checks used when building ad requests, each taking the calling activity; the
 * Wi-Fi test and the device id come from NetUtil and the application object.
 */
package com.jalnoren.bbmodule.plugin.babybusad.haoye;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalnoren.bbmodule.utils.NetUtil;
import com.jalnoren.bbmodule.utils.common.BBApplication;

/**
 * 广告请求参数所需的网络与设备信息
 */
public class Utility {

	public static boolean isWifiOk(Activity activity) {
		return NetUtil.isWiFiActive(activity);
	}

	/**
	 * True only when the active network is connected and is a mobile network; no connectivity
	 * service or no active network gives false.
	 */
	public static boolean isCellOk(Activity activity) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static String getUUID(Activity activity) {
		return BBApplication.getInstance().getUUID(activity);
	}
}
