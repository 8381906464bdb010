package com.jalnoren.common.wiget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A VideoView that plays its video a given number of times (once unless told otherwise) and then
 * tells its PlayerViewCallback; it also plays videos from the app's assets.
 */
public class BBVideoView extends VideoView implements MediaPlayer.OnCompletionListener {

    public interface PlayerViewCallback {
        void onPlayFinish();
    }

    private PlayerViewCallback mPlayerViewCallback;
    private int mPlayCount = 1;
    private int mPlayedCount = 0;

    public BBVideoView(Context context) {
        super(context);
        setOnCompletionListener(this);
    }

    public BBVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnCompletionListener(this);
    }

    public void setPlayerViewCallback(PlayerViewCallback playerViewCallback) {
        mPlayerViewCallback = playerViewCallback;
    }

    public void setPlayCount(int playCount) {
        mPlayCount = playCount;
    }

    /** A video player reads files and URIs, not assets: the asset is played from its copy in the cache. */
    public void setVideoAssetsPath(String path) {
        setVideoPath(cacheAsset(getContext(), path).getPath());
    }

    /** Copies the asset into the app's cache, unless a copy of the same length is there already. */
    public static File cacheAsset(Context context, String path) {
        File file = new File(context.getCacheDir(), path);
        try (InputStream in = context.getAssets().open(path)) {
            if (file.length() != in.available()) {
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    @Override
    public void start() {
        super.start();
        System.out.println("--bb-- video playing, time " + (mPlayedCount + 1) + " of " + mPlayCount);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mPlayedCount++;
        if (mPlayedCount < mPlayCount) {
            start();
        } else if (mPlayerViewCallback != null) {
            mPlayerViewCallback.onPlayFinish();
        }
    }
}
