package com.jalnoren.plugins.standin;

import com.jalnoren.listeners.AppUpdateListener;
import com.jalnoren.plugins.interfaces.AppUpdateApi;

/**
 * Stands in for the "QihooUpdate" and "BaiduUpdateFor3D" providers (one instance per key), the app
 * stores' update SDKs: the store knows no newer version, so nothing is downloaded.
 */
public class AppUpdateStandIn implements AppUpdateApi {

    private boolean checked;

    public void checkUpdate(boolean isNeedUpdate) {
        checked = true;
        Calls.print(this, "checkUpdate", "no newer version", isNeedUpdate);
    }

    public void startUpdate(String downloadUrl, int privacy, AppUpdateListener listener) {
        Calls.print(this, "startUpdate", checked ? "no newer version to download" : "not checked", downloadUrl, privacy, listener);
    }
}
