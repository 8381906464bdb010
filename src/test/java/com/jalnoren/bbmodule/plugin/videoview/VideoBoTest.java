/*
 * Calls VideoBo's static entry points the way the game script does. It checks the screen that
 * starts, the video that screen plays, and the message it sends back through
 * Cocos2dxLuaJavaBridge. Each test creates Main first, because the calls start activities from it,
 * and then builds the screen from the popped intent. A finished playback is simulated by invoking
 * the completion listener the screen registered. The helpers find, videoOf and end, and the END
 * and CLOSED strings, are package-visible so BoxMovieTest can reuse them.
 */
package com.jalnoren.bbmodule.plugin.videoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnoren.bbmodule.plugin.sound.util.MediaPlayerUtil;
import com.jalnoren.bbmodule.plugin.videoview.activity.BoxVideoActivity;
import com.jalnoren.bbmodule.plugin.videoview.activity.VideoActivity;
import com.jalnoren.bbmodule.system.jni.plugin.manager.VideoBo;
import com.jalnoren.bridge.SoundBridge;
import com.jalnoren.common.wiget.BBVideoView;
import com.ralbetec.jalnoren.packagename.Main;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** VideoBo's playMovie, prepareMovie and closeMovie, as the game script calls them. */
@RunWith(RobolectricTestRunner.class)
public class VideoBoTest {

    /**
     * Message expected when a movie plays through to its end, with the flag set to 1.
     */
    static final String END = "global game_global_event_handler(PLAY_MOVIE_CALLBACK|GLOBAL_PLAY_MOVIE_OK=1)";
    /**
     * Message expected when a movie is cut short by the close button, back, or closeMovie, with
     * the flag set to 0.
     */
    static final String CLOSED = "global game_global_event_handler(PLAY_MOVIE_CALLBACK|GLOBAL_PLAY_MOVIE_OK=0)";

    private Main main;

    @Before
    public void startGame() {
        Cocos2dxLuaJavaBridge.received.clear();
        main = Robolectric.buildActivity(Main.class).setup().get();
    }

    /**
     * Plays the asset with the given close-button flag and play count. The screen is built through
     * setup, so its views exist and playback has started before the test looks.
     */
    private VideoActivity play(boolean closeButton, int playCount) {
        VideoBo.playMovie("assets/res/mov/mov.mp4", "", 1, closeButton, true, 0, 0, 960, 640, "", playCount);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match of the type. It returns null when nothing in the tree matches.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Searching from the decor view finds the video view wherever the layout places it.
     */
    static BBVideoView videoOf(Activity activity) {
        return find(activity.getWindow().getDecorView(), BBVideoView.class);
    }

    /**
     * Simulates playback reaching the end by calling the listener the screen registered, so the
     * screen must have set one before this is used.
     */
    static void end(BBVideoView video) {
        shadowOf(video).getOnCompletionListener().onCompletion(null);
    }

    @Test
    public void playMovieOncePlaysTheAssetAndTellsTheEnd() {
        VideoActivity screen = play(false, 1);
        BBVideoView video = videoOf(screen);
        assertTrue(video.isPlaying());
        assertEquals(new File(screen.getCacheDir(), "res/mov/mov.mp4").getPath(), shadowOf(video).getVideoPath());
        end(video);
        assertTrue(screen.isFinishing());
        // The last message received must be END, which checks it came after any earlier message
        // rather than merely among them.
        assertEquals(END, Cocos2dxLuaJavaBridge.received.get(Cocos2dxLuaJavaBridge.received.size() - 1));
    }

    @Test
    public void playCountTwoPlaysAgainBeforeTheEnd() {
        VideoActivity screen = play(false, 2);
        BBVideoView video = videoOf(screen);
        // With a count of 2, the first completion restarts the video instead of closing the
        // screen, and nothing is reported to the script yet.
        end(video);
        assertFalse(screen.isFinishing());
        assertTrue(video.isPlaying());
        assertFalse(Cocos2dxLuaJavaBridge.received.contains(END));
        end(video);
        assertTrue(screen.isFinishing());
        assertTrue(Cocos2dxLuaJavaBridge.received.contains(END));
    }

    @Test
    public void closeButtonClosesAndTellsZero() {
        VideoActivity screen = play(true, 1);
        ImageView close = null;
        // The frames are ImageViews too, so the loop keeps overwriting close and ends with the
        // last ImageView that has a click listener.
        for (ImageView v : imageViews(screen.getWindow().getDecorView(), new ArrayList<ImageView>())) {
            if (v.hasOnClickListeners()) { // the frames are ImageViews too
                close = v;
            }
        }
        close.performClick();
        assertTrue(screen.isFinishing());
        assertTrue(Cocos2dxLuaJavaBridge.received.contains(CLOSED));
        // Closing must report 0 only, never a normal end as well.
        assertFalse(Cocos2dxLuaJavaBridge.received.contains(END));
    }

    @Test
    public void backOnTheBoxMovieTellsZeroAndItsTiltListenerEndsWithTheScreen() {
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        // Registering an accelerometer lets BoxVideoActivity attach its tilt listener, which gives
        // the count of 1 checked below.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        VideoBo.playBoxMovie("assets/res/mov/mov.mp4", "", 1, false, false, 0, 0, 960, 640, "");
        ActivityController<BoxVideoActivity> screen =
                Robolectric.buildActivity(BoxVideoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        assertEquals(1, shadowOf(sensors).getListeners().size());

        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
        assertTrue(Cocos2dxLuaJavaBridge.received.contains(CLOSED));
        // The listener count is checked only after the whole lifecycle has run, so removal may
        // happen at any of these steps.
        screen.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    /**
     * Collects every ImageView in the tree into out and returns that same list. An ImageView is
     * not a ViewGroup, so recursion goes only into containers.
     */
    private static List<ImageView> imageViews(View view, List<ImageView> out) {
        if (view instanceof ImageView) {
            out.add((ImageView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                imageViews(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void prepareMovieThenPlayAndCloseMovieWhilePlaying() {
        // prepareMovie is expected to copy the asset into the cache directory, at the same path
        // that playback later uses.
        File copy = new File(main.getCacheDir(), "res/mov/mov.mp4");
        VideoBo.prepareMovie("assets/res/mov/mov.mp4");
        assertTrue(copy.isFile());
        VideoActivity screen = play(false, 1);
        assertTrue(videoOf(screen).isPlaying());
        // closeMovie is called from outside the screen while the video plays, and it must both
        // finish the screen and report 0.
        VideoBo.closeMovie();
        assertTrue(screen.isFinishing());
        assertTrue(Cocos2dxLuaJavaBridge.received.contains(CLOSED));
    }

    @Test
    public void aMovieWithSoundLeavesTheGameMusicToTheGame() {
        // Giving every media source a duration of 300 with no preparation delay lets the shadow
        // players prepare and report that they are playing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // The game music starts first, so it is one of the two entries in playerHashMap once the
        // movie's sound starts.
        int music = SoundBridge.playSound("res/sound/music.wav", true);
        VideoBo.playMovie("assets/res/mov/mov.mp4", "res/sound/click.wav", 1, false, true, 0, 0, 960, 640, "", 1);
        ActivityController<VideoActivity> screen =
                Robolectric.buildActivity(VideoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // The two players are the game music and the click sound passed to playMovie.
        assertEquals(2, MediaPlayerUtil.playerHashMap.size());
        screen.get().onBackPressed();
        screen.pause().stop().destroy();

        // Leaving the screen removes only the movie's sound player. The music keeps playing and
        // stays under the game's control, as the pause and stop that follow show, and the map ends
        // empty.
        assertEquals(1, MediaPlayerUtil.playerHashMap.size());
        assertTrue(SoundBridge.isSoundPlaying(music));
        SoundBridge.pauseSound(music);
        assertFalse(SoundBridge.isSoundPlaying(music));
        SoundBridge.stopSound(music);
        assertTrue(MediaPlayerUtil.playerHashMap.isEmpty());
    }
}
