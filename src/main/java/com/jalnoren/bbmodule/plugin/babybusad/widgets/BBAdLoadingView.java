/*
 * Makes sure a video ad package is on external storage, then reports its folder names to the
 * listeners. setAdId and the listeners are set before setUrl, since the ad id names the folder. If
 * the package's mov.mp4 already exists, the success listener runs at once on the calling thread.
 * Otherwise the view is shown and a worker thread downloads and unpacks the zip, and progress,
 * success and error are all posted back through one main-thread Handler.
 */
package com.jalnoren.bbmodule.plugin.babybusad.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jalnoren.bbmodule.plugin.babybusad.PluginJalnorenAd;
import com.jalnoren.bbmodule.utils.SDCardUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 视频广告包的加载：广告包（zip，内含mov.mp4与html/index.html）下载并解压到
 * 视频广告目录 a_广告ID/时间戳/ 下，已存在时直接回调成功。时间戳为包地址的文件名（不含扩展名）。
 */
public class BBAdLoadingView extends RelativeLayout {

    private IBBAd.OnAdLoadingSuccessListener mOnAdLoadingSuccessListener;
    private IBBAd.OnAdLoadingErrorListener mOnAdLoadingErrorListener;
    private IBBAd.OnAdLoadingListener mOnAdLoadingListener;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread even though the
     * download runs on a worker.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String adId;

    public BBAdLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnAdLoadingSuccessListener(IBBAd.OnAdLoadingSuccessListener l) {
        mOnAdLoadingSuccessListener = l;
    }

    public void setOnAdLoadingErrorListener(IBBAd.OnAdLoadingErrorListener l) {
        mOnAdLoadingErrorListener = l;
    }

    public void setOnAdVideodLoadingListener(IBBAd.OnAdLoadingListener l) {
        mOnAdLoadingListener = l;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    /** 设置广告包地址并开始加载 */
    public void setUrl(final String url) {
        // Example: ad id 7 and a url ending in "/pkg/123.zip" give folder name a_7, stamp 123, and
        // the target folder AD_FOLDER_VIDEO + "a_7/123" under the storage root.
        final String adIdFolder = "a_" + adId;
        final String stamp = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
        final File folder = new File(SDCardUtil.getSDPATH() + PluginJalnorenAd.AD_FOLDER_VIDEO + adIdFolder + "/" + stamp);
        // Only the presence of mov.mp4 counts as a ready package; no other file of it is checked.
        if (new File(folder, "mov.mp4").exists()) {
            mOnAdLoadingSuccessListener.onSuccess(adIdFolder, stamp);
            return;
        }
        show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The zip is saved beside the stamp folder, e.g. a_7/123.zip, and deleted
                    // after unpacking, so only the extracted files remain.
                    File zip = new File(folder.getParentFile(), stamp + ".zip");
                    download(url, zip);
                    unzip(zip, folder);
                    zip.delete();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mOnAdLoadingSuccessListener.onSuccess(adIdFolder, stamp);
                        }
                    });
                } catch (Exception e) {
                    // Any failure in the download or the unpack, including a non-200 reply or an
                    // entry outside the folder, ends in the error listener.
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mOnAdLoadingErrorListener.onError();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Streams the URL into file and creates its parent folders first; any status other than 200
     * throws before the file is created.
     */
    private void download(String url, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
        }
        // The content length is -1 when the server sends none, and then no progress is posted at
        // all.
        long total = conn.getContentLengthLong();
        file.getParentFile().mkdirs();
        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                done += count;
                if (total > 0) {
                    // Percent of bytes so far, done in long arithmetic: 4096 of 16384 gives 25.
                    // One progress message is posted per buffer read.
                    postProgress((int) (done * 100 / total));
                }
            }
        }
    }

    private void postProgress(final int progress) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mOnAdLoadingListener.loading(progress);
            }
        });
    }

    /**
     * Extracts every entry under folder, creating directories as needed and overwriting files that
     * already exist.
     */
    private static void unzip(File zip, File folder) throws IOException {
        String base = folder.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(folder, entry.getName());
                // Checking canonical paths against the folder path plus a separator rejects
                // entries such as "../x" that would resolve outside the folder; the whole unpack
                // then fails with an IOException.
                if (!target.getCanonicalPath().startsWith(base)) {
                    throw new IOException("entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int count;
                    // Reading the ZipInputStream returns -1 at the end of the current entry, so
                    // this loop copies exactly one entry.
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
            }
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
