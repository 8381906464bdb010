package com.jalnoren.bbmodule.plugin.sound.util;

import android.media.MediaPlayer;

import com.jalnoren.bbmodule.utils.BBLog;

/** Logs each sound that is ready to play; MediaPlayerUtil starts it right after prepare(). */
class JalnorenSoundOnPreparedListener implements MediaPlayer.OnPreparedListener {

    @Override
    public void onPrepared(MediaPlayer mp) {
        JalnorenMediaPlayer player = (JalnorenMediaPlayer) mp;
        BBLog.print("sound " + player.getPlayerId() + " prepared: " + player.getSoundName()
                + " (" + mp.getDuration() + " ms)");
    }
}
