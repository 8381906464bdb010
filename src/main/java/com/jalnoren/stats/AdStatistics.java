/*
 * Prints each ad-statistics call to standard output as one line with an "[AdStatistics]" prefix.
 * Every record and report method only formats its arguments and passes them to print, so nothing
 * is stored, counted or returned.
 */
package com.jalnoren.stats;

/** Ad statistics for the analytics SDK, which is not part of this build: each report is printed. */
public class AdStatistics {

    /**
     * Created eagerly when the class loads; getInstance and get both return this one object, so
     * callers using either name reach the same instance.
     */
    private static final AdStatistics instance = new AdStatistics();

    public static AdStatistics getInstance() {
        return instance;
    }

    public static AdStatistics get() {
        return instance;
    }

    private static void print(String what) {
        System.out.println("[AdStatistics] " + what);
    }

    public void recordEvent(String eventId, String value) {
        print("event " + eventId + " " + value);
    }

    public void recordKeyEvent(String eventId, String app, boolean asset) {
        print("key event " + eventId + " " + app + " asset=" + asset);
    }

    public void recordAdEvent(String eventId, String block, String value) {
        print("ad event " + eventId + " " + block + " " + value);
    }

    public void recordAppEvent(String eventId, String pos, String appKey) {
        print("app event " + eventId + " " + pos + " " + appKey);
    }

    public void recordEvent(String eventId, String key, String value, Boolean asset) {
        print("event " + eventId + " " + key + " " + value + " asset=" + asset);
    }

    public void reportEvent(String eventId, String value) {
        print("report " + eventId + " " + value);
    }

    public void reportEvent(String eventId, String value, boolean asset) {
        print("report " + eventId + " " + value + " asset=" + asset);
    }
}
