/*
 * Declares server downloads by URL and version, unzipping, an APK download from an introduction
 * page, and pausing.
 */
package com.jalnoren.plugins.interfaces;

/** Resource and apk downloads. */
public interface DownloadApi {

    void downloadFromServer(String redirectUrl, String packageName, String version);

    void unZip(String from);

    void dlApk4Introduction(String pageName, String packageName, String version, boolean isFromIniGameAd);

    void pauseDownload();
}
