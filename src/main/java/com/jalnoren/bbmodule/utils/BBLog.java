package com.jalnoren.bbmodule.utils;

import android.util.Log;

/** The program's log. */
public class BBLog {

    public static final String TAG = "BBLog";

    public static void print(String msg) {
        Log.d(TAG, msg);
    }
}
