package com.jalnoren.core;

/** Events for the analytics SDK, which is not part of this build: each event is printed. */
public class AnalyticsLogger {

    public static void logEvent(String event) {
        System.out.println("[AnalyticsLogger] " + event);
    }

    public static void send(String event) {
        logEvent(event);
    }
}
