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
}
