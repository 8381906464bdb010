/*
 * Declares calls to play a YouTube video by id, check availability and release.
 */
package com.jalnoren.plugins.interfaces;

/** The YouTube player. */
public interface YouTubeApi {

    void playVideo(String videoId);

    boolean isAvailable();

    void release();
}
