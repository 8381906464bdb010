package com.jalnoren.plugins.standin;

import android.os.SystemClock;

import com.jalnoren.plugins.interfaces.TimerModule;

/**
 * Stands in for the "Timer" provider, the product's play-time module: it times play on the clock
 * against a play allowance before rest.
 */
public class TimerStandIn implements TimerModule {

    private static final long ALLOWED_MILLIS = 20 * 60 * 1000;

    private long startedAt = -1;
    private long usedMillis;
    private long allowedMillis = ALLOWED_MILLIS;

    public void startTime() {
        if (startedAt < 0) {
            startedAt = SystemClock.uptimeMillis();
        }
        Calls.print(this, "startTime", "timing");
    }

    public void stopTime() {
        if (startedAt >= 0) {
            usedMillis += SystemClock.uptimeMillis() - startedAt;
            startedAt = -1;
        }
        Calls.print(this, "stopTime", "stopped, " + usedMillis + " ms used");
    }

    /** Seconds of play left before rest. */
    public int getResidualRestTime() {
        int seconds = (int) (Math.max(0, allowedMillis - used()) / 1000);
        Calls.print(this, "getResidualRestTime", seconds + " s");
        return seconds;
    }

    /** Whole minutes of play left, as the tip shows them. */
    public String getTimeTip() {
        String tip = String.valueOf(Math.max(0, allowedMillis - used()) / 60000);
        Calls.print(this, "getTimeTip", tip);
        return tip;
    }

    public void intoRest() {
        allowedMillis = used();
        Calls.print(this, "intoRest", "resting");
    }

    public void tenSecondsIntoRest() {
        allowedMillis = used() + 10000;
        Calls.print(this, "tenSecondsIntoRest", "rest in 10 s");
    }

    public void resetRestUseTime() {
        usedMillis = 0;
        allowedMillis = ALLOWED_MILLIS;
        if (startedAt >= 0) {
            startedAt = SystemClock.uptimeMillis();
        }
        Calls.print(this, "resetRestUseTime", "used time reset");
    }

    private long used() {
        return usedMillis + (startedAt < 0 ? 0 : SystemClock.uptimeMillis() - startedAt);
    }
}
