package com.jalnoren.plugins.standin;

import com.jalnoren.plugins.interfaces.YouTubeApi;

/** Stands in for the "YouTube" provider, the YouTube player SDK: keeps the video it was asked to play. */
public class YouTubeStandIn implements YouTubeApi {

    private String videoId;
    private boolean released;

    public void playVideo(String videoId) {
        this.videoId = videoId;
        released = false;
        Calls.print(this, "playVideo", "playing " + videoId, videoId);
    }

    public boolean isAvailable() {
        Calls.print(this, "isAvailable", String.valueOf(!released));
        return !released;
    }

    public void release() {
        released = true;
        Calls.print(this, "release", "released " + videoId);
        videoId = null;
    }
}
