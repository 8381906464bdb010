/*
 * Starts a download through DownloadManager and mirrors its progress into the "progress"
 * preference. It also unpacks a downloaded resource.zip and can cancel the running task. The
 * static currentTask links download to cancelDownload, and each new download replaces it, so
 * cancelDownload reaches only the latest task. Files that are not apks are named "resource", the
 * base name that unzipResource looks for.
 */
package com.jalnoren.plugin.download.files;

import com.jalnoren.app.AppConfig;
import com.jalnoren.core.ExternalFileUtil;
import com.jalnoren.core.PrefsUtil;
import com.jalnoren.core.ZipUtil;
import com.jalnoren.core.download.DownloadManager;
import com.jalnoren.core.download.DownloadResult;

import java.io.File;

/**
 * 资源文件的下载器，负责下载、解压、删除等行为
 */
public class ResourceDownloader {

    /**
     * The last task started. It is null until the first download, and cancelDownload checks for
     * that.
     */
    public static DownloadResult currentTask;

    /**
     * 下载文件 downloadUrl：下载地址 tempPath：存放路径（apk时从中取文件名）
     * suffix：文件后缀
     */
    public static void download(String downloadUrl, String tempPath, String suffix) {
        String fileName = "resource";
        String filePath = tempPath;
        if (".apk".equals(suffix)) {
            // For an apk, tempPath "/a/b/game.apk" gives fileName "game" and saves into
            // downloadDir plus "/". tempPath must have a dot after its last slash, or substring
            // throws.
            fileName = tempPath.substring(tempPath.lastIndexOf("/") + 1, tempPath.lastIndexOf("."));
            filePath = AppConfig.AppPaths.downloadDir + "/";
        }
        currentTask = DownloadManager.getInstance().createTask(downloadUrl, suffix, fileName, filePath);
        DownloadManager.getInstance().start(currentTask, new DownloadManager.DownloadListener() {
            @Override
            public void onProgress(DownloadResult task) {
                // 按下载状态写入进度
                if (task.status == 1) {
                    // Status 1 writes an integer percent: 30 of 120 bytes gives 30*100/120 = 25.
                    // Multiplying by 100L first keeps the fraction from truncating to 0. Status 4
                    // writes "-1" and status 5 writes "100"; other statuses leave the value as it
                    // was.
                    PrefsUtil.putString("progress", String.valueOf(task.downloadedBytes * 100L / task.totalBytes));
                } else if (task.status == 4) {
                    PrefsUtil.putString("progress", "-1");
                } else if (task.status == 5) {
                    PrefsUtil.putString("progress", "100");
                }
            }
        });
    }

    /**
     * 解压资源
     */
    public static void unzipResource(String dirPath) {
        // With dirPath "/x", this unpacks /x/resource.zip into /x/resource. Failures are only
        // printed.
        String path = dirPath + "/resource";
        File zipFile = new File(path + ".zip");
        try {
            unzipFile(zipFile, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If unzip throws, the later steps are skipped, so the zip is kept and "unzip_Status" stays
     * "0". Only a complete unzip deletes the zip and writes "1".
     */
    private static void unzipFile(File zf, String unzipPath) throws Exception {
        /**
         * 解压之前设置app解压状态：0
         */
        PrefsUtil.putString("unzip_Status", "0");
        /**
         * 解压资源
         */
        ZipUtil.unzip(zf, unzipPath);
        /**
         * 解压好了后，删除zip包
         */
        ExternalFileUtil.deleteFile(zf.getAbsolutePath());
        /**
         * 解压之后设置app解压状态：1
         */
        PrefsUtil.putString("unzip_Status", "1");
    }

    /**
     * 取消下载
     */
    public static void cancelDownload() {
        if (currentTask != null) {
            // Cancels with a null listener.
            DownloadManager.getInstance().cancel(currentTask, null);
        }
    }
}
