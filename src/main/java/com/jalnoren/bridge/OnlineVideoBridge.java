/*
 * Forwards online video list requests to the module registered under "VideoOl", looked up through
 * ServiceLocator on each call. When none is registered, the call silently does nothing.
 */
package com.jalnoren.bridge;

import com.jalnoren.plugins.interfaces.OnlineVideoModule;

/**
 * 在线视频桥接类
 * 提供播放在线视频列表、指定分类视频列表等功能
 */
public class OnlineVideoBridge extends ServiceLocator {

    /**
     * Key shared by both methods; it must match the name the video module is registered under.
     */
    private static final String VIDEO_OL_KEY = "VideoOl";

    /**
     * 播放视频列表，不指定分类
     */
    public static void playVideoList(String videoType, String videoTypeId, String title,
                                      String picNameCn, String picNameEn) {
        OnlineVideoModule module = getService(VIDEO_OL_KEY);
        if (module == null) return;
        module.playVideoList(videoType, videoTypeId, title, picNameCn, picNameEn);
    }

    /**
     * 播放指定分类的视频列表
     *
     * @param category 视频分类
     * @param title   视频title
     */
    public static void playCategoryVideoList(String category, String title) {
        OnlineVideoModule module = getService(VIDEO_OL_KEY);
        if (module == null) return;
        module.playSpecifiedCategoryVideoList(category, title);
    }
}
