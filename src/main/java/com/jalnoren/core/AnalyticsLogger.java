package com.jalnoren.core;

/** Events for the crash and analytics log SDK, which is not part of this build: printed. */
public class AnalyticsLogger {

    public static void logEvent(String event) {
        System.out.println("[AnalyticsLogger] " + event);
    }

    public static void send(String event) {
        logEvent(event);
    }

    public static void logExit() {
        logEvent("exit");
    }
}
