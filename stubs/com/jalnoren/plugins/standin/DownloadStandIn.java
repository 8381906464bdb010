package com.jalnoren.plugins.standin;

import com.jalnoren.plugins.interfaces.DownloadApi;

/** Stands in for the "Download" provider, the product's download module: keeps the current download. */
public class DownloadStandIn implements DownloadApi {

    private String current;
    private boolean paused;

    public void downloadFromServer(String redirectUrl, String packageName, String version) {
        current = packageName + " " + version;
        paused = false;
        Calls.print(this, "downloadFromServer", "downloading " + current, redirectUrl, packageName, version);
    }

    public void dlApk4Introduction(String pageName, String packageName, String version, boolean isFromIniGameAd) {
        current = packageName + " " + version;
        paused = false;
        Calls.print(this, "dlApk4Introduction", "downloading " + current, pageName, packageName, version, isFromIniGameAd);
    }

    public void pauseDownload() {
        paused = current != null;
        Calls.print(this, "pauseDownload", paused ? "paused " + current : "nothing downloading");
    }

    public void unZip(String from) {
        Calls.print(this, "unZip", "nothing downloaded to unpack", from);
    }
}
