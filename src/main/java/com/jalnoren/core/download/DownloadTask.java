package com.jalnoren.core.download;

import android.os.Environment;

import com.jalnoren.app.App;

import java.io.File;

/**
 * One APK download: the package (key) is saved as {@code <key>.apk} in the app's download folder;
 * info is the tag its statistics are reported under.
 */
public class DownloadTask {

    private final String url;
    private final String key;
    private final String name;
    private final String info;
    private final AdListener listener;

    public DownloadTask(String url, String key, String info, AdListener listener) {
        this(url, key, key, info, listener);
    }

    public DownloadTask(String url, String key, String name, String info, AdListener listener) {
        this.url = url;
        this.key = key;
        this.name = name;
        this.info = info;
        this.listener = listener;
    }

    /** Where the APK of a package is downloaded to. */
    public static File apkFile(String key) {
        return new File(App.get().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), key + ".apk");
    }

    public String getUrl() {
        return url;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public AdListener getListener() {
        return listener;
    }
}
