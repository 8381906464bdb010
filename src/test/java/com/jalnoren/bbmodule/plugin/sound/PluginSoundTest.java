/*
 * Starts Main, takes the PluginSound instance that Main registered in PlatformSystem.plugins, and
 * calls it with asset paths as the sound bridge would. Each playSound answers an id that keys a
 * JalnorenMediaPlayer in the static MediaPlayerUtil.playerHashMap, and the tests read that map
 * directly to check playing, looping, volume and removal. The tests cover control of one sound and
 * of all sounds, a missing file, id reuse, and pausing for an incoming call.
 */
package com.jalnoren.bbmodule.plugin.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.jalnoren.bbmodule.plugin.sound.util.JalnorenMediaPlayer;
import com.jalnoren.bbmodule.plugin.sound.util.MediaPlayerUtil;
import com.jalnoren.bbmodule.system.jni.PlatformSystem;
import com.ralbetec.jalnoren.packagename.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** PluginSound as Main loads it from the manifest, called as the sound bridge calls it. */
@RunWith(RobolectricTestRunner.class)
public class PluginSoundTest {

    private Main main;
    private PluginSound sound;

    @Before
    public void startGame() {
        // the host has no media decoder: every sound it is given lasts 300 ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Setting up Main loads its plugins, so PluginSound can afterwards be found in the
        // registry by its class name.
        main = Robolectric.buildActivity(Main.class).setup().get();
        sound = (PluginSound) PlatformSystem.plugins.get(PluginSound.class.getName());
    }

    /**
     * Looks up the live player for an id; answers null once the sound has been stopped.
     */
    private static JalnorenMediaPlayer player(int id) {
        return MediaPlayerUtil.playerHashMap.get(id);
    }

    @Test
    public void playsPausesResumesStopsAndSetsVolume() {
        int click = sound.playSound("res/sound/click.wav", false);
        int music = sound.playSound("res/sound/music.wav", true);
        // Two sounds started together get distinct ids.
        assertNotEquals(click, music);
        assertTrue(player(click).isPlaying());
        assertTrue(player(music).isLooping());
        // Because every source lasts 300 ms, the duration reads 300.
        assertEquals(300L, (long) sound.getSoundDuration("res/sound/music.wav"));

        sound.pauseSound(music);
        assertFalse(player(music).isPlaying());
        sound.resumeSound(music);
        assertTrue(player(music).isPlaying());
        sound.changeAudioVolume(music, 0.5f);
        // changeAudioVolume with 0.5 sets the player's left volume to 0.5.
        assertEquals(0.5f, shadowOf(player(music)).getLeftVolume(), 0f);
        sound.stopSound(click);
        // Stopping a sound removes its entry from the map, not just pauses it.
        assertFalse(MediaPlayerUtil.playerHashMap.containsKey(click));

        sound.pauseAllSound();
        assertFalse(player(music).isPlaying());
        sound.resumeAllSound();
        assertTrue(player(music).isPlaying());
        sound.stopAllSound();
        assertTrue(MediaPlayerUtil.playerHashMap.isEmpty());
    }

    @Test
    public void aMissingFileAnswersMinusOneAndLeavesNoPlayer() {
        // -1 marks a failed play: no player entry is added, and the duration of a missing file
        // reads 0.
        assertEquals(-1, sound.playSound("res/sound/none.wav", false));
        assertTrue(MediaPlayerUtil.playerHashMap.isEmpty());
        assertEquals(0L, (long) sound.getSoundDuration("res/sound/none.wav"));
    }

    @Test
    public void aNewSoundNeverTakesTheIdOfOneStillPlaying() {
        int first = sound.playSound("res/sound/click.wav", true);
        int second = sound.playSound("res/sound/music.wav", true);
        sound.stopSound(first);
        // Stopping first frees its id, yet the third sound must not get second's id while second
        // is still playing.
        int third = sound.playSound("res/sound/click.wav", true);
        assertNotEquals(second, third);
        assertTrue(player(second).isPlaying());
    }

    @Test
    public void gamePauseAndResumeFollowTheCallButKeepAUserPause() {
        int music = sound.playSound("res/sound/music.wav", true);
        int click = sound.playSound("res/sound/click.wav", true);
        // A pause made on click must survive the call: when the call ends at IDLE, only the sounds
        // the call paused resume.
        sound.pauseSound(click);
        // RINGING pauses every playing sound.
        phone(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player(music).isPlaying());
        phone(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(player(music).isPlaying());
        assertFalse(player(click).isPlaying());
    }

    /**
     * Sets the shadow TelephonyManager's call state, broadcasts ACTION_PHONE_STATE_CHANGED without
     * extras, and idles the main looper so the receiver runs before the test checks.
     */
    private void phone(int state) {
        shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        main.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        ShadowLooper.idleMainLooper();
    }
}
