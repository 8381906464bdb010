/*
 * Clears the player's session profile, a private shared-preferences file of the app, emptied
 * through the single instance.
 */
package com.jalnoren.config;

import android.content.Context;

import com.jalnoren.app.App;

/** The player's session profile, cleared when the game exits. */
public class ProfileManager {

    private static final String PROFILE = "jalnoren_profile";

    private static final ProfileManager instance = new ProfileManager();

    public static ProfileManager getInstance() {
        return instance;
    }

    public void clearProfile() {
        // apply() empties the file in memory at once and writes to disk in the background.
        App.get().getSharedPreferences(PROFILE, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
