package com.jalnoren.plugins.interfaces;

/** Local and box videos. */
public interface VideoViewModule {

    void playBoxMovie(String videoName, Integer flag);

    void playLocalVideo(String videoName);
}
