/*
 * Frees a player once its non-looping sound ends: it is stopped, released and its id removed from
 * MediaPlayerUtil's shared map, so later calls with that id find nothing.
 */
package com.jalnoren.bbmodule.plugin.sound.util;

import android.media.MediaPlayer;

class JalnoRenSoundOnCompletionListener implements MediaPlayer.OnCompletionListener {

    private int soundId;

    public JalnoRenSoundOnCompletionListener(int id) {
        soundId = id;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        if (!mp.isLooping()) {
            mp.stop();
            mp.release();
            MediaPlayerUtil.playerHashMap.remove(soundId);
        }
    }
}
