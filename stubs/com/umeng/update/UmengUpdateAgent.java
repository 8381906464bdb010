/*
 * Stand-in for Umeng's update agent (com.umeng.update.UmengUpdateAgent), which is not served here.
 * Only the members the project calls. It keeps its settings; forceUpdate asks the update server
 * named by the manifest setting "umeng_update_host" (default update.umeng.example) for the newest
 * package of the app key and hands its answer, with or without an update, to the update listener
 * on the main thread (no answer when the server cannot be asked);
 * startDownload fetches a package into the app's cache and reports start, progress (whole percent)
 * and end to the download listener on the main thread. Each call is printed.
 */
package com.umeng.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashSet;
import java.util.Set;

public class UmengUpdateAgent {

    public static final String HOST_SETTING = "umeng_update_host";
    public static final String DEFAULT_HOST = "update.umeng.example";

    public static String appkey;
    public static String channel;
    public static boolean deltaUpdate = true;
    public static boolean updateAutoPopup = true;
    public static boolean updateOnlyWifi = true;
    /** The versions the user chose to skip. */
    public static final Set<String> ignoredVersions = new LinkedHashSet<String>();

    private static UmengUpdateListener updateListener;
    private static UmengDownloadListener downloadListener;

    public static void setAppkey(String appkey) {
        UmengUpdateAgent.appkey = appkey;
        print("setAppkey(" + appkey + ")");
    }

    public static void setChannel(String channel) {
        UmengUpdateAgent.channel = channel;
        print("setChannel(" + channel + ")");
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void setDownloadListener(UmengDownloadListener listener) {
        downloadListener = listener;
    }

    /**
     * Only stored: the request built by forceUpdate carries no delta flag, and startDownload
     * always fetches the whole package.
     */
    public static void setDeltaUpdate(boolean delta) {
        deltaUpdate = delta;
    }

    /**
     * Only stored, and nothing in this stub shows a dialog, whereas Umeng's agent pops up its own
     * update dialog when this is true.
     */
    public static void setUpdateAutoPopup(boolean autoPopup) {
        updateAutoPopup = autoPopup;
    }

    /**
     * Only stored: neither forceUpdate nor startDownload here checks the network type before going
     * online.
     */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void ignoreUpdate(Context context, UpdateResponse response) {
        ignoredVersions.add(response.version);
        print("ignoreUpdate(" + response.version + ")");
    }

    /** Asks the server now, even for an ignored version. */
    public static void forceUpdate(Context context) {
        final String url;
        try {
            url = "http://" + host(context) + "/check_update?appkey=" + URLEncoder.encode(String.valueOf(appkey), "UTF-8")
                    + "&channel=" + URLEncoder.encode(String.valueOf(channel), "UTF-8")
                    + "&version_code=" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        final UmengUpdateListener listener = updateListener;
        print("forceUpdate " + url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status;
                UpdateResponse response = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    copy(conn, out, null);
                    response = new UpdateResponse(new JSONObject(out.toString("UTF-8")));
                    status = response.hasUpdate ? UpdateStatus.Yes : UpdateStatus.No;
                } catch (Exception e) {
                    // Every failure, including a non-200 answer or a body that is not JSON,
                    // becomes Timeout with a null response; this stub never gives the NoneWifi
                    // status that Umeng's agent can report.
                    status = UpdateStatus.Timeout;
                }
                final int s = status;
                final UpdateResponse r = response;
                print("update answer " + s + " " + r);
                if (listener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUpdateReturned(s, r);
                        }
                    });
                }
            }
        }).start();
    }

    /** Downloads the package at response.path into the cache folder "umeng_update". */
    public static void startDownload(Context context, final UpdateResponse response) {
        final UmengDownloadListener listener = downloadListener;
        final File dir = new File(context.getCacheDir(), "umeng_update");
        print("startDownload(" + response.path + ")");
        new Thread(new Runnable() {
            @Override
            public void run() {
                report(listener, -1, 0, null);
                File file = null;
                try {
                    file = new File(dir, Uri.parse(response.path).getLastPathSegment());
                    dir.mkdirs();
                    HttpURLConnection conn = (HttpURLConnection) new URL(response.path).openConnection();
                    try (OutputStream out = new FileOutputStream(file)) {
                        copy(conn, out, listener);
                    }
                    report(listener, 1, 0, file.getPath());
                } catch (Exception e) {
                    if (file != null) {
                        file.delete();
                    }
                    report(listener, 0, 0, String.valueOf(e.getMessage()));
                }
            }
        }).start();
    }

    private static String host(Context context) throws PackageManager.NameNotFoundException {
        Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA).metaData;
        return meta == null ? DEFAULT_HOST : meta.getString(HOST_SETTING, DEFAULT_HOST);
    }

    /** Copies the answer's body; with a listener, each new whole percent is reported. */
    private static void copy(HttpURLConnection conn, OutputStream out, UmengDownloadListener listener) throws IOException {
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + conn.getResponseCode() + " for " + conn.getURL());
        }
        long total = conn.getContentLengthLong();
        long done = 0;
        int percent = -1;
        byte[] buffer = new byte[8192];
        try (InputStream in = conn.getInputStream()) {
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                done += count;
                int now = total > 0 ? (int) (done * 100 / total) : 0;
                if (listener != null && now != percent) {
                    percent = now;
                    report(listener, 2, now, null);
                }
            }
        }
    }

    /** kind -1 start, 2 progress, 0/1 end (failed/done). */
    private static void report(final UmengDownloadListener listener, final int kind, final int progress, final String file) {
        print(kind == -1 ? "download start" : kind == 2 ? "download " + progress + "%" : "download end " + kind + " " + file);
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (kind == -1) {
                    listener.OnDownloadStart();
                } else if (kind == 2) {
                    listener.OnDownloadUpdate(progress);
                } else {
                    listener.OnDownloadEnd(kind, file);
                }
            }
        });
    }

    private static void print(String line) {
        System.out.println("[UmengUpdate] " + line);
    }
}
