/*
 * Forwards video playback requests to the module registered under "VideoView", looked up through
 * ServiceLocator on each call. Each method does nothing when no module is registered.
 */
package com.jalnoren.bridge;

import com.jalnoren.plugins.interfaces.VideoViewModule;

/**
 * 视频播放器桥接类
 * 提供播放在线视频、本地视频等功能
 */
public class VideoViewBridge extends ServiceLocator {

    /**
     * Key used by both methods to find the player module.
     */
    private static final String VIDEO_VIEW_KEY = "VideoView";

    /**
     * 播放BOX电影
     */
    public static void playBoxMovie(String videoName, int flag) {
        VideoViewModule module = getService(VIDEO_VIEW_KEY);
        if (module == null) return;
        // The flag is passed through unchanged; its meaning is decided by the video module.
        module.playBoxMovie(videoName, flag);
    }

    /**
     * 播放本地视频
     */
    public static void playLocalVideo(String videoName) {
        VideoViewModule module = getService(VIDEO_VIEW_KEY);
        if (module == null) return;
        module.playLocalVideo(videoName);
    }
}
