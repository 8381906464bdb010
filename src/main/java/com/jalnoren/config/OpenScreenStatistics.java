package com.jalnoren.config;

import com.jalnoren.core.PrefsUtil;

/** The program's own counts of open-screen ads: requested, shown, started, failed; per ad SDK. */
public class OpenScreenStatistics {

    private static final OpenScreenStatistics instance = new OpenScreenStatistics();

    public static OpenScreenStatistics getInstance() {
        return instance;
    }

    public void requestOpenScreen(String sdk) {
        PrefsUtil.increment("OPEN_SCREEN_REQUESTS_" + sdk);
    }

    public void onOpenScreenShow(String sdk) {
        PrefsUtil.increment("OPEN_SCREEN_SHOWS_" + sdk);
    }

    public void onOpenScreenStart(String sdk) {
        PrefsUtil.increment("OPEN_SCREEN_STARTS_" + sdk);
    }

    /** Counts each kind of ad shown ("下载类" download, "链接类" link). */
    public void recordType(String sdk, String type) {
        PrefsUtil.increment("OPEN_SCREEN_TYPE_" + sdk + "_" + type);
    }

    public void recordError(String sdk, String error) {
        PrefsUtil.increment("OPEN_SCREEN_ERRORS_" + sdk);
        PrefsUtil.putString("OPEN_SCREEN_LAST_ERROR_" + sdk, error);
    }

    /** The game came back to the front while an open-screen ad could show. */
    public void reportResume() {
        PrefsUtil.increment("OPEN_SCREEN_RESUMES");
    }
}
