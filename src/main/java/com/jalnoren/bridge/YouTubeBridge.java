/*
 * Plays and releases videos through the provider under YOUTUBE_KEY. isAvailable returns false when
 * no provider is registered, so it can be checked before playVideo, which otherwise drops the
 * request silently.
 */
package com.jalnoren.bridge;

import com.jalnoren.plugins.interfaces.YouTubeApi;

public class YouTubeBridge extends ServiceLocator {

    private static final String YOUTUBE_KEY = "YouTube";

    public static void playVideo(String videoId) {
        YouTubeApi api = getService(YOUTUBE_KEY);
        if (null == api) {
            return;
        }
        api.playVideo(videoId);
    }

    public static boolean isAvailable() {
        YouTubeApi api = getService(YOUTUBE_KEY);
        if (null == api) {
            return false;
        }
        return api.isAvailable();
    }

    public static void release() {
        YouTubeApi api = getService(YOUTUBE_KEY);
        if (null == api) {
            return;
        }
        api.release();
    }

}
