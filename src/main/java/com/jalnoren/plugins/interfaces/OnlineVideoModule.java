/*
 * Declares playing a video list, chosen either by type and id or by category.
 */
package com.jalnoren.plugins.interfaces;

/** Online video lists. */
public interface OnlineVideoModule {

    void playVideoList(String videoType, String videoTypeId, String title, String picNameCn, String picNameEn);

    void playSpecifiedCategoryVideoList(String category, String title);
}
