/*
 * Declares sharing to one platform, direct sharing with a listener, a share panel for several
 * platforms with an image, a data check per platform, and share-key setup.
 */
package com.jalnoren.plugins.interfaces;

import com.jalnoren.listeners.ShareListener;

/** Sharing to social platforms. */
public interface ShareModule {

    void shareOne(int platform, String title, String text, String url, String picName);

    void directShare(String title, String text, String url, String picName, int platform, ShareListener listener);

    /**
     * Unlike the two calls above, this one takes an array of int platform codes.
     */
    void openShareWithImagePath(int[] platform, String title, String text, String webUrl, String picUrl, ShareListener listener);

    boolean dataComplete(int platform);

    void configShareKey();
}
