package com.jalnoren.analytics;

import com.jalnoren.core.PrefsUtil;

/** The player's total play time, kept by the program. */
public class PlayTimeStats {

    private static final String KEY_TOTAL = "PLAY_TIME_TOTAL";

    public static void recordPlayTime(long millis) {
        long total = Long.parseLong(PrefsUtil.getString(KEY_TOTAL, "0")) + millis;
        PrefsUtil.putString(KEY_TOTAL, String.valueOf(total));
    }
}
