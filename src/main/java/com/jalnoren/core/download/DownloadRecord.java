package com.jalnoren.core.download;

/** A downloaded APK waiting to be installed: its package (key) and statistics tag (info). */
public class DownloadRecord {

    private final String key;
    private final String info;
    private ApkListener listener;

    public DownloadRecord(String key, String info) {
        this.key = key;
        this.info = info;
    }

    public void setListener(ApkListener listener) {
        this.listener = listener;
    }

    public ApkListener getListener() {
        return listener;
    }

    public String getKey() {
        return key;
    }

    public String getInfo() {
        return info;
    }
}
