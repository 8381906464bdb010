package com.jalnoren.stats;

/** Events for the analytics SDK, which is not part of this build: each is printed. */
public class EventStatistics {

    private static final EventStatistics instance = new EventStatistics();

    public static EventStatistics get() {
        return instance;
    }

    public void sendEvent(String eventId, String key, String value, boolean asset) {
        System.out.println("[EventStatistics] event " + eventId + " " + key + " " + value + " asset=" + asset);
    }
}
