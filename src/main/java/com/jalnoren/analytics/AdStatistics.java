package com.jalnoren.analytics;

/** Ad events for the analytics SDK, which is not part of this build: each is printed. */
public class AdStatistics {

    private static final AdStatistics instance = new AdStatistics();

    public static AdStatistics getInstance() {
        return instance;
    }

    public void recordEvent(String eventId, String key, String value) {
        System.out.println("[analytics.AdStatistics] event " + eventId + " " + key + " " + value);
    }
}
