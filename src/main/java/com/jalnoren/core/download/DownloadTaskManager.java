/*
 * Each task is queued on a single worker thread. The worker downloads the APK to
 * DownloadTask.apkFile, tries once more on failure, and passes each outcome as an int code to
 * post. post maps the code to a listener method through AppUtils.runOnUiThread.
 */
package com.jalnoren.core.download;

import com.jalnoren.bbmodule.utils.NetUtil;
import com.jalnoren.core.AppUtils;
import com.jalnoren.core.Logger;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the APK downloads one after another off the main thread; a failed download is tried once
 * more. The listener hears the outcome on the main thread.
 */
public class DownloadTaskManager {

    /**
     * Outcome codes for post; any value other than COMPLETE or FAILED is handled as a retry.
     */
    private static final int COMPLETE = 0;
    private static final int FAILED = 1;
    private static final int RETRY = 2;

    private static final DownloadTaskManager instance = new DownloadTaskManager();

    /**
     * With one thread, a slow download holds back every task queued after it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static DownloadTaskManager getInstance() {
        return instance;
    }

    public void addTask(final DownloadTask task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File file = DownloadTask.apkFile(task.getKey());
                boolean done = NetUtil.downloadFile(task.getUrl(), file);
                if (!done) {
                    // The retry notice is sent before the second attempt, so for that task the
                    // listener hears onDownloadRetry and then exactly one of complete or failed.
                    post(task, RETRY);
                    done = NetUtil.downloadFile(task.getUrl(), file);
                }
                Logger.d("download " + task.getName() + (done ? " complete: " + file : " failed"));
                post(task, done ? COMPLETE : FAILED);
            }
        });
    }

    private void post(final DownloadTask task, final int outcome) {
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (outcome == COMPLETE) {
                    task.getListener().onDownloadComplete(task);
                } else if (outcome == FAILED) {
                    task.getListener().onDownloadFailed(task);
                } else {
                    task.getListener().onDownloadRetry(task);
                }
            }
        });
    }
}
