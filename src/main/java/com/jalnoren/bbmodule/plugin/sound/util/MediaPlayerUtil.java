/*
 * Keeps each playing sound as a JalnorenMediaPlayer in a static map keyed by an id that rises with
 * every play, and drives those players for the plugin. onInit must run first: it creates the map
 * and stores the activity whose assets serve asset paths. playSound adds a player and returns its
 * id, the per-id calls look it up, and the completion listener or the stop calls release it and
 * take it out. A peoplePause flag on each player separates pauses the caller asked for from the
 * lifecycle pauses of onPause and onResume, and a separate shared MediaPlayer answers duration
 * queries.
 */
package com.jalnoren.bbmodule.plugin.sound.util;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import com.jalnoren.bbmodule.utils.PathUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MediaPlayerUtil {
    /**
     * Shared with PluginSound and the completion listener, which read it and remove entries from
     * it directly; it is null until onInit runs.
     */
    public static HashMap<Integer, JalnorenMediaPlayer> playerHashMap;
    private static Activity activity;
    /**
     * Incremented once per playSound call, failed plays included, so ids start at 1 and are not
     * handed out twice.
     */
    private static int nextPlayerId = 1;

    public static synchronized MediaPlayerUtil getInstance() {
        return MediaPlayerUtilHolder.INSTANCE;
    }

    //获取声音长度的播放器
    private static class MediaPayerForGetSoundLengthHolder {
        /**
         * Built on first use of this holder and reused by every getSoundDuration call, which
         * resets it first; it is only prepared to read a duration and never started.
         */
        private static MediaPlayer INSTANCE = new MediaPlayer();
    }
    public static synchronized MediaPlayer getMediaPayerForGetSoundLengthInstance() {
        return MediaPayerForGetSoundLengthHolder.INSTANCE;
    }

    private static class MediaPlayerUtilHolder {
        private static final MediaPlayerUtil INSTANCE = new MediaPlayerUtil();
    }

    private MediaPlayerUtil() {
    }

    public void onInit(Activity act) {
        // Replaces any earlier map with a new empty one, so players started before a second onInit
        // are no longer in it.
        playerHashMap = new HashMap<Integer, JalnorenMediaPlayer>();
        activity = act;
    }

    /**
     * 当前界面恢复
     */
    public void onResume() {
        if (playerHashMap == null || playerHashMap.size() <= 0)
            return;
        Iterator<Map.Entry<Integer, JalnorenMediaPlayer>> iter = playerHashMap.entrySet().iterator();
        System.out.println("--bb-- onResume playerHashMap.size:" + playerHashMap.size());
        while (iter.hasNext()) {
            Map.Entry<Integer, JalnorenMediaPlayer> entry = iter.next();
            JalnorenMediaPlayer value = entry.getValue();
            // Players paused through pauseSound or pauseAllSound carry the flag and stay paused;
            // onPause skips the same players, so only the ones it paused start again here.
            if (value != null && !value.isPeoplePause()) {

                value.start();
            }
        }

    }

    public void onPause() {
        if (playerHashMap == null || playerHashMap.size() <= 0)
            return;
        Iterator<Map.Entry<Integer, JalnorenMediaPlayer>> iter = playerHashMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, JalnorenMediaPlayer> entry = iter.next();
            JalnorenMediaPlayer value = entry.getValue();
            if (value != null && !value.isPeoplePause()) {
                value.pause();
            }
        }
    }

    public void onDestory() {
        if (playerHashMap == null || playerHashMap.size() <= 0)
            return;
        Iterator<Map.Entry<Integer, JalnorenMediaPlayer>> iter = playerHashMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, JalnorenMediaPlayer> entry = iter.next();
            Integer key = entry.getKey();
            JalnorenMediaPlayer value = entry.getValue();
            // Removing through the iterator avoids a ConcurrentModificationException; the clear
            // afterwards also drops entries with a null value, which this loop skips.
            if (value != null) {
                value.stop();
                value.release();
                iter.remove();
            }
        }
        playerHashMap.clear();
    }

    // Does nothing; always returns an empty string.
    public String registerAudio(String bgSoundName, int isLoop) {
        return "";
    }

    public int playSound(String bgSoundName, boolean isLoop) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
        JalnorenMediaPlayer mp = null;
        // Each player gets a new id, so stopping one never lets a later player take the id of
        // another that still plays.
        int playerId = nextPlayerId++;
        try {

            mp = new JalnorenMediaPlayer();
            mp.setPLayerId(playerId);
            mp.setSoundName(bgSoundName);
            mp.setOnPreparedListener(new JalnorenSoundOnPreparedListener());
            mp.setOnCompletionListener(new JalnoRenSoundOnCompletionListener(playerId));

            // The player enters the map before its source is set, which is why the catch below
            // must take it out again when a later step fails.
            playerHashMap.put(playerId, mp);

            // The path type selects the source: file and URL paths are passed as a path, and an
            // asset path is opened from the app's assets. Any other type leaves no source set, so
            // prepare throws.
            int pathType = PathUtil.checkPath(bgSoundName);
            switch (pathType) {
                case PathUtil.PATH_FILE:
                   mp.setDataSource(bgSoundName);
                    break;
                case PathUtil.PATH_URL:
                    mp.setDataSource(bgSoundName);
                    break;
                case PathUtil.PATH_ASSET:
                    AssetManager assets = activity.getAssets();
                    AssetFileDescriptor afd = assets.openFd(bgSoundName);
                    mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                    break;
            }
            mp.prepare();
            // Looping is set after prepare and before start; with it on, the completion listener
            // keeps the player instead of releasing it.
            mp.setLooping(isLoop);
            mp.start();
        } catch (Exception e) {
            System.out.println("===================");
            System.out.println("长声音播放异常！");
            System.out.println("===================");
            e.printStackTrace();
            // A sound that cannot be played (a missing file) leaves no player behind and answers -1.
            playerHashMap.remove(playerId);
            mp.release();
            return -1;
        }
        return mp.getPlayerId();
    }


    public long getSoundDuration(String bgSoundName) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
        // Reset returns the shared player to the idle state that setDataSource needs, since the
        // previous call left it prepared.
        MediaPayerForGetSoundLengthHolder.INSTANCE.reset();
        int pathType = PathUtil.checkPath(bgSoundName);
        // An unknown path type sets no source, so prepare throws and the exception goes to the
        // caller, which PluginSound turns into 0.
        switch (pathType) {
            case PathUtil.PATH_FILE:
                MediaPayerForGetSoundLengthHolder.INSTANCE.setDataSource(bgSoundName);
                break;
            case PathUtil.PATH_URL:
                MediaPayerForGetSoundLengthHolder.INSTANCE.setDataSource(bgSoundName);
                break;
            case PathUtil.PATH_ASSET:
                AssetManager assets = activity.getAssets();
                AssetFileDescriptor afd = assets.openFd(bgSoundName);
                MediaPayerForGetSoundLengthHolder.INSTANCE.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                break;
        }
        MediaPayerForGetSoundLengthHolder.INSTANCE.prepare();
        return MediaPayerForGetSoundLengthHolder.INSTANCE.getDuration();
    }

    public void resumeSound(int id) {

        // With no map or an empty one, any id is ignored; the other per-id calls below share this
        // guard.
        if (playerHashMap == null || playerHashMap.size() <= 0)
            return;
        Integer key = id;
        JalnorenMediaPlayer value = playerHashMap.get(key);
        if (value != null) {
            value.start();
            // Clearing the flag hands the player back to the lifecycle calls, so the next onPause
            // pauses it and onResume restarts it.
            value.setPeoplePause(false);
        }

    }

    public void pauseSound(int id) {
        if (playerHashMap == null || playerHashMap.size() <= 0)
            return;
        Integer key = id;
        JalnorenMediaPlayer value = playerHashMap.get(key);
        if (value != null) {
            value.pause();
            // The flag stops onPause from touching this player and onResume from restarting it.
            value.setPeoplePause(true);
        }

    }

    public void stopSound(int id) {
        if (playerHashMap == null || playerHashMap.size() <= 0)
            return;
        Integer key = id;
        JalnorenMediaPlayer value = playerHashMap.get(key);
        if (value != null) {
            value.stop();
            value.release();
            // A released player cannot play again, so it leaves the map; its id then matches
            // nothing and later calls with it do nothing.
            playerHashMap.remove(key);
            System.out.println("--bb-- stopSound key:" + id + ", hashmap.size:" + playerHashMap.size());
        }
    }

    public void resumeAllSound() {
        if (playerHashMap == null || playerHashMap.size() <= 0)
            return;
        Iterator<Map.Entry<Integer, JalnorenMediaPlayer>> iter = playerHashMap.entrySet().iterator();
        // Every tracked player restarts here, user-paused ones included, and each flag is cleared.
        while (iter.hasNext()) {
            Map.Entry<Integer, JalnorenMediaPlayer> entry = iter.next();
            int key = entry.getKey();
            // Looking the player up again by key gives the same player as the entry's own value.
            JalnorenMediaPlayer value = playerHashMap.get(key);
            if (value != null) {
                value.start();
                value.setPeoplePause(false);
            }
        }
    }

    public void pauseAllSound() {
        if (playerHashMap == null || playerHashMap.size() <= 0)
            return;
        Iterator<Map.Entry<Integer, JalnorenMediaPlayer>> iter = playerHashMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, JalnorenMediaPlayer> entry = iter.next();
            int key = entry.getKey();
            JalnorenMediaPlayer value = playerHashMap.get(key);
            if (value != null) {
                value.pause();
                value.setPeoplePause(true);
            }
        }
    }

    public void stopAllSound() {
        if (playerHashMap == null || playerHashMap.size() <= 0)
            return;
        Iterator<Map.Entry<Integer, JalnorenMediaPlayer>> iter = playerHashMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, JalnorenMediaPlayer> entry = iter.next();
            int key = entry.getKey();
            JalnorenMediaPlayer value = playerHashMap.get(key);
            // Stopping and releasing goes as in onDestory, but the map object is kept and only
            // emptied, so playSound can add to it again without another onInit.
            if (value != null) {
                value.stop();
                value.release();
                iter.remove();
            }
        }
        playerHashMap.clear();
    }

    public void changeAudioVolume(int soundId, float volume) {
        if (playerHashMap == null || playerHashMap.size() <= 0)
            return;
        Integer key = soundId;
        JalnorenMediaPlayer value = playerHashMap.get(key);
        if (value != null) {
            // The same gain is set on the left and right channels; MediaPlayer takes gains from
            // 0.0 to 1.0.
            value.setVolume(volume, volume);
        }

    }
}
