/*
 * Checks which file VideoBo.playBoxMovie hands to BoxVideoActivity: the bundled asset path with
 * its assets/ prefix removed, or mov.mp4 from the SD-card folder of the device language. Each test
 * clears the Lua bridge's record and builds a fresh Main, because the intents are read from Main's
 * shadow. The default locale is saved before each test and restored after it, since two tests
 * change it. The first test serves a movie on a Wi-Fi connection and waits for it to arrive as
 * mov2.mp4 before it expects the SD-card path. The other tests create empty files in the language
 * folders to steer the choice.
 */
package com.jalnoren.bbmodule.plugin.videoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalnoren.bbmodule.plugin.videoview.activity.BoxVideoActivity;
import com.jalnoren.bbmodule.system.jni.plugin.manager.VideoBo;
import com.jalnoren.bbmodule.utils.SDCardUtil;
import com.jalnoren.common.wiget.BBVideoView;
import com.jalnoren.standin.BoxMovieServer;
import com.ralbetec.framework.constant.Const;
import com.ralbetec.jalnoren.packagename.Main;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/** VideoBo.playBoxMovie: the SD-card movie of the language or the asset copy, and the download. */
@RunWith(RobolectricTestRunner.class)
public class BoxMovieTest {

    private Main main;
    /**
     * Default locale captured before each test, so restoreLocale can undo Locale.setDefault calls
     * that would otherwise leak into later tests run in the same JVM.
     */
    private Locale locale;

    @Before
    public void startGame() {
        locale = Locale.getDefault();
        // Clearing first means later contains checks on received see only the messages sent during
        // this test.
        Cocos2dxLuaJavaBridge.received.clear();
        main = Robolectric.buildActivity(Main.class).setup().get();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * Builds the folder for one language under the SD path, for example the SD path followed by
     * com.ralbetec.jalnoren/mov/en/ for "en". The trailing slash lets callers append a file name
     * directly.
     */
    private static String movieDir(String lang) {
        return SDCardUtil.getSDPATH() + "com.ralbetec.jalnoren/mov/" + lang + "/";
    }

    /**
     * Plays the fixed asset with the same arguments every test uses and checks that the started
     * intent targets BoxVideoActivity. It returns the videoPath extra. getNextStartedActivity
     * removes the intent it returns, so each call reads the intent its own play produced.
     */
    private String playedPath() {
        VideoBo.playBoxMovie("assets/res/mov/mov.mp4", "", 1, false, false, 0, 0, 960, 640, "");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BoxVideoActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("videoPath");
    }

    @Test
    public void playsTheAssetFetchesTheNewMovieThenPlaysItFromTheSdCard() throws Exception {
        // The server must be running and the shadow network connected on Wi-Fi before the first
        // play, because the download is expected to follow from that call.
        BoxMovieServer.start();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // No copy is on the card yet, so the asset path is played with its assets/ prefix removed.
        assertEquals("res/mov/mov.mp4", playedPath());
        File fetched = new File(movieDir("en"), "mov2.mp4");
        // Polls up to 100 times at 50 ms, about five seconds, for the background download to
        // appear. If it never appears, the length check below fails.
        for (int i = 0; i < 100 && !fetched.isFile(); i++) {
            Thread.sleep(50);
        }
        // Comparing against the length of the server's en.mp4 shows that the whole file arrived,
        // not only that a file was created.
        assertEquals(new File(BoxMovieServer.MOVIE_DIR, "en.mp4").length(), fetched.length());

        // With a copy now on the card, the same call is expected to choose mov.mp4 in the en
        // folder.
        VideoBo.playBoxMovie("assets/res/mov/mov.mp4", "", 1, false, false, 0, 0, 960, 640, "");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(movieDir("en") + "mov.mp4", intent.getStringExtra("videoPath"));
        BoxVideoActivity screen = Robolectric.buildActivity(BoxVideoActivity.class, intent).setup().get();
        BBVideoView video = VideoBoTest.videoOf(screen);
        assertEquals(movieDir("en") + "mov.mp4", shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        // Firing completion on the screen built from that intent checks three things: it closes,
        // it has played the SD-card path, and it reports the normal end to the script.
        VideoBoTest.end(video);
        assertTrue(screen.isFinishing());
        assertTrue(Cocos2dxLuaJavaBridge.received.contains(VideoBoTest.END));
    }

    @Test
    public void theMovieOfTheDeviceLanguageIsChosen() throws Exception {
        // Traditional Chinese maps to the zht folder, and an empty file there is enough for it to
        // be chosen.
        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        new File(movieDir("zht")).mkdirs();
        new FileOutputStream(movieDir("zht") + "mov.mp4").close();
        assertEquals(movieDir("zht") + "mov.mp4", playedPath());
        // The en folder holds no mov.mp4 in this test, so switching to English falls back to the
        // asset.
        Locale.setDefault(Locale.ENGLISH);
        assertEquals("res/mov/mov.mp4", playedPath());
    }

    @Test
    public void theNamedChannelsAlwaysPlayTheAsset() throws Exception {
        new File(movieDir("en")).mkdirs();
        new FileOutputStream(movieDir("en") + "mov.mp4").close();
        // An en copy is present, yet setting the channel to A005 is expected to force the asset
        // path.
        Const.UMENG_CHANNEL = "A005";
        assertEquals("res/mov/mov.mp4", playedPath());
    }
}
