package com.jalnoren.plugins.interfaces;

/** The play timer and its rest time. */
public interface TimerModule {

    void startTime();

    void stopTime();

    int getResidualRestTime();

    String getTimeTip();

    void intoRest();

    void tenSecondsIntoRest();

    void resetRestUseTime();
}
