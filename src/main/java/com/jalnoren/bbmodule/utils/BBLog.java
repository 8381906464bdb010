/*
 * Writes every message to Android's debug log under one tag. Each LogService method turns its
 * arguments into one line and passes it to print.
 */
package com.jalnoren.bbmodule.utils;

import android.text.TextUtils;
import android.util.Log;

import com.jalnoren.listeners.LogFuncListener;
import com.jalnoren.plugins.interfaces.LogService;

/** The program's log; also the "Log" service of LogBridge. */
public class BBLog implements LogService {

    public static final String TAG = "BBLog";

    public static void print(String msg) {
        Log.d(TAG, msg);
    }

    public void log(String... args) {
        // The arguments are joined with single spaces: ("a", "b") logs "a b".
        print(TextUtils.join(" ", args));
    }

    public void logMessage(String message) {
        print(message);
    }

    public void logEvent(String type, String message, int depth) {
        // logEvent("net", "ok", 2) logs "net|2|ok".
        print(type + "|" + depth + "|" + message);
    }

    public void logWithListener(String log, LogFuncListener listener) {
        print(log);
    }
}
