package com.jalnoren.stats;

/** Events for the analytics SDK, which is not part of this build: each event is printed. */
public class EventStatistics {

    private static final EventStatistics instance = new EventStatistics();

    public static EventStatistics get() {
        return instance;
    }

    public void sendEvent(String eventId, String event, String value, boolean realTime) {
        System.out.println("[EventStatistics] " + eventId + " " + event + " " + value + (realTime ? " realtime" : ""));
    }
}
