/*
 * Stand-in for Umeng's download callback (com.umeng.update.UmengDownloadListener), which is not
 * served here. OnDownloadEnd's result: 0 failed (file is the error), 1 done (file is its path).
 */
package com.umeng.update;

public interface UmengDownloadListener {
    void OnDownloadStart();

    void OnDownloadUpdate(int progress);

    void OnDownloadEnd(int result, String file);
}
