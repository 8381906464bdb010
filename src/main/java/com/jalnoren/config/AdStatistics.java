package com.jalnoren.config;

import com.jalnoren.core.PrefsUtil;

/** The program's own counts of ad opens and clicks, per ad. */
public class AdStatistics {

    private static final AdStatistics instance = new AdStatistics();

    public static AdStatistics get() {
        return instance;
    }

    public void recordOpen(String ad) {
        PrefsUtil.increment("AD_OPENS_" + ad);
    }

    public void recordClick(String ad) {
        PrefsUtil.increment("AD_CLICKS_" + ad);
    }
}
