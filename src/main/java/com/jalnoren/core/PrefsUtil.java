package com.jalnoren.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnoren.app.App;

/** Values the program keeps across starts (switches, keys, counters). */
public class PrefsUtil {

    private static final String PREFS_NAME = "jalnoren_prefs";

    private static SharedPreferences prefs() {
        return App.get().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    /** Adds one to a counter the program keeps, and answers the new count. */
    public static int increment(String key) {
        int count = Integer.parseInt(getString(key, "0")) + 1;
        putString(key, String.valueOf(count));
        return count;
    }
}
