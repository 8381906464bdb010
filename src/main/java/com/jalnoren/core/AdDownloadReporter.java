package com.jalnoren.core;

/** The ad source of a direct download: its channel type, whether it may download, its clicks. */
public class AdDownloadReporter {

    /** The ad type of the source tag; 0 when the tag names none. */
    public static int getChannelType(String base) {
        try {
            return AdSwitchChecker.getAdType(base);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Direct downloads of an ad type are blocked by its stored switch. */
    public static boolean isDownloadBlocked(String base) {
        return "1".equals(PrefsUtil.getString("DOWNLOAD_BLOCKED_" + getChannelType(base), "0"));
    }

    /** Counts the clicks of each source (kept by the program). */
    public static void reportClick(String base, String packageName) {
        int clicks = PrefsUtil.increment("CLICKS_" + base);
        Logger.d("click " + packageName + " from " + base + ": " + clicks);
    }
}
