package com.jalnoren.aiolos;

/** Events for the Aiolos tracking SDK, which is not part of this build: each is printed. */
public class AiolosManager {

    private static final AiolosManager instance = new AiolosManager();

    public static AiolosManager getInstance() {
        return instance;
    }

    public void recordEvent(String eventId, String value) {
        System.out.println("[Aiolos] event " + eventId + " " + value);
    }
}
