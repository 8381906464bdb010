/*
 * Screen-lock action codes, plus mutable static fields holding the current screen state and
 * pressure.
 */
package org.cocos2dx.constant;

public class Const {
    public static final int ACTION_SCREEN_OFF = 0;//接受锁屏广播
    public static final int ACTION_USER_PRESENT = 1;//接受解锁屏幕广播

    /**
     * Holds one of the two action codes above, and can be changed by any caller.
     */
    public static int ACTION_SCREEN_STATE = 1;//默认第一次进入是解锁状态
    public static float PRESSURE = 0.0f;
}
