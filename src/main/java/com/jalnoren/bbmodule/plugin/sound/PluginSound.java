/*
 * Exposes sound playback to the plugin layer by forwarding each call to the MediaPlayerUtil
 * singleton, which keeps the players keyed by id. load must run first, since it hands the plugin's
 * activity to MediaPlayerUtil and creates its player map. unload stops and frees every player, and
 * pauseLogic and resumeLogic pause and restart players along with the plugin. The sound calls from
 * playSound to changeAudioVolume each catch any exception, print it and report it through
 * MessageUtil.error with the class name, the method name and the arguments as strings, so no
 * failure from them reaches the caller.
 */
package com.jalnoren.bbmodule.plugin.sound;

import android.support.v4.app.FragmentActivity;

import com.jalnoren.bbmodule.plugin.base.Plugin;
import com.jalnoren.bbmodule.plugin.sound.util.JalnorenMediaPlayer;
import com.jalnoren.bbmodule.plugin.sound.util.MediaPlayerUtil;
import com.jalnoren.bbmodule.utils.MessageUtil;
import com.jalnoren.plugins.interfaces.SoundService;

import java.util.HashMap;
import java.util.Map;

public class PluginSound extends Plugin implements SoundService {
    public PluginSound() {
        super();
    }

    public PluginSound(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void load() {
        // Any exception here is only printed to standard error and not passed to MessageUtil,
        // unlike the sound calls below.
        try {
            MediaPlayerUtil.getInstance().onInit(activity);
        } catch (Exception e) {
            System.err.println("[MediaPlayerUtil]load(..) fail!");
            e.printStackTrace();
        }
    }

    @Override
    public void unload() {
        // Stops and releases every tracked player and empties the map, so ids handed out earlier
        // match nothing and later calls with them do nothing.
        MediaPlayerUtil.getInstance().onDestory();
    }

    @Override
    public void pauseLogic() {
        // Pauses only players the caller has not paused through pauseSound or pauseAllSound and
        // leaves their flag clear, so resumeLogic restarts them while user-paused ones stay
        // paused.
        MediaPlayerUtil.getInstance().onPause();
        super.pauseLogic();
    }

    @Override
    public void resumeLogic() {
        MediaPlayerUtil.getInstance().onResume();
        super.resumeLogic();
    }

    public int playSound(String soundName, Boolean isLoop) {
        // -1 is the answer both for a null name and for any failure, the same value
        // MediaPlayerUtil.playSound gives when it cannot play; the per-id calls below forward only
        // ids above -1.
        int soundId = -1;
        if (soundName != null) {
            try {
                // A null isLoop fails when unboxed to boolean at this call, before any player is
                // made; the catch then reports isLoop as "null" and -1 is returned.
                soundId = MediaPlayerUtil.getInstance().playSound(soundName, isLoop);
            } catch (Exception e) {
                e.printStackTrace();
                Map<String, String> params = new HashMap<>();
                params.put("soundName", soundName);
                params.put("isLoop", String.valueOf(isLoop));
                MessageUtil.error(getClass().getSimpleName(), "playSound", params);
            }
        }
        return soundId;
    }

    public Long getSoundDuration(String soundName) {
        // 0 is returned for a null name or any failure, so a failed lookup looks like a
        // zero-length sound; otherwise the value is the MediaPlayer duration in milliseconds,
        // boxed to Long.
        long duration = 0;
        if (soundName != null) {
            try {
                duration = MediaPlayerUtil.getInstance().getSoundDuration(soundName);
            } catch (Exception e) {
                e.printStackTrace();
                Map<String, String> params = new HashMap<>();
                params.put("soundName", soundName);
                MessageUtil.error(getClass().getSimpleName(), "getSoundDuration", params);
            }
        }
        return duration;
    }

    public void pauseSound(Integer soundId) {
        try {
            // A null soundId throws on unboxing inside the try, so it is caught and reported with
            // soundId "null"; negative ids, such as the -1 of a failed play, are skipped without a
            // report.
            if (soundId > -1) {
                MediaPlayerUtil.getInstance().pauseSound(soundId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, String> params = new HashMap<>();
            params.put("soundId", soundId + "");
            MessageUtil.error(getClass().getSimpleName(), "pauseSound", params);
        }
    }

    public void resumeSound(Integer soundId) {
        try {
            if (soundId > -1) {
                MediaPlayerUtil.getInstance().resumeSound(soundId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, String> params = new HashMap<>();
            params.put("soundId", soundId + "");
            MessageUtil.error(getClass().getSimpleName(), "resumeSound", params);
        }
    }

    public void stopSound(Integer soundId) {
        try {
            // Stopping releases the player and forgets its id, so stopping the same id a second
            // time finds nothing and does nothing.
            if (soundId > -1) {
                MediaPlayerUtil.getInstance().stopSound(soundId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, String> params = new HashMap<>();
            params.put("soundId", soundId + "");
            MessageUtil.error(getClass().getSimpleName(), "stopSound", params);
        }
    }

    public void pauseAllSound() {
        try {
            // Sets the user-paused flag on every tracked player, so resumeLogic leaves them paused
            // until resumeSound or resumeAllSound.
            MediaPlayerUtil.getInstance().pauseAllSound();
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, String> params = new HashMap<>();
            MessageUtil.error(getClass().getSimpleName(), "pauseAllSound", params);
        }
    }

    public void resumeAllSound() {
        try {
            MediaPlayerUtil.getInstance().resumeAllSound();
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, String> params = new HashMap<>();
            MessageUtil.error(getClass().getSimpleName(), "resumeAllSound", params);
        }
    }

    public void stopAllSound() {
        try {
            MediaPlayerUtil.getInstance().stopAllSound();
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, String> params = new HashMap<>();
            MessageUtil.error(getClass().getSimpleName(), "stopAllSound", params);
        }
    }

    public void changeAudioVolume(Integer soundId, Float volume) {
        try {
            // A null volume fails on unboxing at this call and is caught and reported like a null
            // soundId.
            if (soundId > -1) {
                MediaPlayerUtil.getInstance().changeAudioVolume(soundId, volume);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, String> params = new HashMap();
            params.put("soundId", soundId + "");
            params.put("volume", volume + "");
            MessageUtil.error(getClass().getSimpleName(), "changeAudioVolume", params);
        }
    }


    /**
     * Whether the player of soundId is playing; false for an id that plays nothing (stopped,
     * never played, or the -1 of a failed play).
     */
    public boolean londSoundIsPlaying(Integer soundId) {
        // The map is null until load has run; checking it first makes the call answer false then
        // instead of throwing.
        JalnorenMediaPlayer player = MediaPlayerUtil.playerHashMap == null ? null : MediaPlayerUtil.playerHashMap.get(soundId);
        return player != null && player.isPlaying();
    }
}
