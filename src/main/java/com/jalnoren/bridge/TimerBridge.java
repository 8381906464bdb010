/*
 * Forwards play-timer and rest calls to the module registered under "Timer", looked up through
 * ServiceLocator on every call. Without that module the void methods do nothing, the remaining
 * rest time reads 0 and the time tip reads "0".
 */
package com.jalnoren.bridge;

import com.jalnoren.plugins.interfaces.TimerModule;

/**
 * 游戏计时器桥接类
 */
public class TimerBridge extends ServiceLocator {

    /**
     * 开始计时
     */
    public static void startTimer() {
        TimerModule module = getService("Timer");
        if (module == null) return;
        module.startTime();
    }

    /**
     * Counterpart of startTimer; it calls the module's stopTime.
     */
    public static void stopTimer() {
        TimerModule module = getService("Timer");
        if (module == null) return;
        module.stopTime();
    }

    /**
     * 获取剩余休息时间
     */
    public static int getResidualRestTime() {
        TimerModule module = getService("Timer");
        // Returns 0 when no timer module is registered.
        if (module == null) return 0;
        return module.getResidualRestTime();
    }

    /**
     * 获取时间提示
     */
    public static String getTimeTip() {
        TimerModule module = getService("Timer");
        // Returns the string "0" when no timer module is registered, in line with the 0 from
        // getResidualRestTime.
        if (module == null) return "0";
        return module.getTimeTip();
    }

    /**
     * 执行休息
     */
    public static void enterRest() {
        TimerModule module = getService("Timer");
        if (module == null) return;
        module.intoRest();
    }

    /**
     * 在10秒后休息
     */
    public static void enterRestInTenSeconds() {
        TimerModule module = getService("Timer");
        if (module == null) return;
        // The ten-second wait itself happens inside the module's tenSecondsIntoRest; this bridge
        // adds no delay.
        module.tenSecondsIntoRest();
    }

    /**
     * 重置休息使用时间
     */
    public static void resetRestUseTime() {
        TimerModule module = getService("Timer");
        if (module == null) return;
        module.resetRestUseTime();
    }
}
