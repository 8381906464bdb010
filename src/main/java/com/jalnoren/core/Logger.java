/*
 * Writes messages to the Android log, most under one shared tag; d and debug, and log and info,
 * write at the same level.
 */
package com.jalnoren.core;

import android.util.Log;

/** The log of the other classes. */
public class Logger {

    private static final String TAG = "jalnoren";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Same as debug(tag, msg) below: the caller's tag replaces the shared one.
     */
    public static void debugWithTag(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
