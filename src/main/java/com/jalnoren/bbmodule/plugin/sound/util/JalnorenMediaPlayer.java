package com.jalnoren.bbmodule.plugin.sound.util;

import android.media.MediaPlayer;

/**
 * A player of MediaPlayerUtil: its id in the player map, the sound it plays and whether the game
 * paused it (pauseSound), which a lifecycle resume must leave paused.
 */
public class JalnorenMediaPlayer extends MediaPlayer {

    private int playerId;
    private String soundName;
    private boolean peoplePause;

    public void setPLayerId(int playerId) {
        this.playerId = playerId;
    }

    public int getPlayerId() {
        return playerId;
    }

    public void setSoundName(String soundName) {
        this.soundName = soundName;
    }

    public String getSoundName() {
        return soundName;
    }

    public boolean isPeoplePause() {
        return peoplePause;
    }

    public void setPeoplePause(boolean peoplePause) {
        this.peoplePause = peoplePause;
    }
}
