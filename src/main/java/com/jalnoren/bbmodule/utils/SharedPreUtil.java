/*
 * Writes a boolean into the private preferences file named by PREFS_NAME.
 */
package com.jalnoren.bbmodule.utils;

import android.content.Context;

/** Values kept in the app's shared preferences. */
public class SharedPreUtil {

    public static final String PREFS_NAME = "bb_shared_pre";

    public static void setValue(Context context, String key, boolean value) {
        // apply() saves in the background without waiting, yet reads from the same preferences see
        // the value at once.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
