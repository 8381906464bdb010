package com.jalnoren.plugins.standin;

import com.jalnoren.plugins.interfaces.OnlineVideoModule;

/** Stands in for the "VideoOl" provider, the product's online-video module: keeps the list it plays. */
public class VideoOlStandIn implements OnlineVideoModule {

    private String playing;

    public void playVideoList(String videoType, String videoTypeId, String title, String picNameCn, String picNameEn) {
        playing = videoType + "/" + videoTypeId;
        Calls.print(this, "playVideoList", "playing list " + playing, videoType, videoTypeId, title, picNameCn, picNameEn);
    }

    public void playSpecifiedCategoryVideoList(String category, String title) {
        playing = category;
        Calls.print(this, "playSpecifiedCategoryVideoList", "playing category " + playing, category, title);
    }
}
