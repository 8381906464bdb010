/*
 * Stand-in for the Cocos2d-x helper: the engine's pause/resume are printed, and the
 * engine's user defaults are kept in shared preferences, as the engine keeps them.
 */
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxHelper {

    private static final String PREFS_NAME = "Cocos2dxPrefsFile";

    public static void onPause() {
        System.out.println("[engine] paused");
    }

    public static void onResume() {
        System.out.println("[engine] resumed");
    }

    public static void setStringForKey(String key, String value) {
        System.out.println("[engine] user default " + key + " = " + value);
        Cocos2dxActivity.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(key, value).apply();
    }
}
