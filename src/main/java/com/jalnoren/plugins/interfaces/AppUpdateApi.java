/*
 * Declares an update check, and starting an update from a download URL with a listener.
 */
package com.jalnoren.plugins.interfaces;

import com.jalnoren.listeners.AppUpdateListener;

/** An app-store update service. */
public interface AppUpdateApi {

    void checkUpdate(boolean isNeedUpdate);

    void startUpdate(String downloadUrl, int privacy, AppUpdateListener listener);
}
