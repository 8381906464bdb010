package com.jalnoren.core.download;

/** The outcome of an APK download. */
public interface AdListener {

    void onDownloadComplete(DownloadTask task);

    void onDownloadFailed(DownloadTask task);

    /** The first try failed and the download starts again. */
    void onDownloadRetry(DownloadTask task);
}
