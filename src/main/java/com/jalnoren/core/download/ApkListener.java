package com.jalnoren.core.download;

/** The outcome of installing a downloaded APK. */
public interface ApkListener {

    void onInstallComplete(DownloadRecord record);

    void onInstallFailed(DownloadRecord record);
}
