/*
 * Routes app-update requests to whichever update provider is registered, trying "QihooUpdate"
 * first and "BaiduUpdateFor3D" second on every call, and doing nothing when neither is found.
 */
package com.jalnoren.bridge;

import com.jalnoren.plugins.interfaces.AppUpdateApi;
import com.jalnoren.listeners.AppUpdateListener;

/**
 * Description :更新桥接类
 */

public class AppUpdateBridge extends ServiceLocator {

    public static void checkUpdate(boolean isNeedUpdate) {
        // 优先使用 QihooUpdate，否则回退到 BaiduUpdateFor3D
        AppUpdateApi api = getService("QihooUpdate");
        if (api == null) {
            api = getService("BaiduUpdateFor3D");
        }
        // When neither provider is registered the request is dropped and the caller gets no
        // signal.
        if (api != null) {
            api.checkUpdate(isNeedUpdate);
        }
    }

    public static void startUpdate(String downloadUrl, int privacy, AppUpdateListener listener) {
        // Uses the same lookup order as checkUpdate, so a change to the preference must be made in
        // both methods.
        AppUpdateApi api = getService("QihooUpdate");
        if (api == null) {
            api = getService("BaiduUpdateFor3D");
        }
        if (api != null) {
            api.startUpdate(downloadUrl, privacy, listener);
        }
    }
}
