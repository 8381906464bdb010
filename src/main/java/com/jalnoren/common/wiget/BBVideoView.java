package com.jalnoren.common.wiget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that plays its video a set number of times (once by default) and then tells its
 * PlayerViewCallback that playing has finished.
 */
public class BBVideoView extends VideoView {

    public interface PlayerViewCallback {
        void onPlayFinish();
    }

    private PlayerViewCallback mPlayerViewCallback;
    private int playCount = 1;
    private int played;

    public BBVideoView(Context context) {
        super(context);
        init();
    }

    public BBVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                played++;
                if (played < playCount) {
                    seekTo(0);
                    start();
                } else {
                    played = 0;
                    if (mPlayerViewCallback != null) {
                        mPlayerViewCallback.onPlayFinish();
                    }
                }
            }
        });
    }

    public void setPlayerViewCallback(PlayerViewCallback callback) {
        mPlayerViewCallback = callback;
    }

    public void setPlayCount(int count) {
        playCount = count;
    }

    /** An android.resource:// URI as it is, else a path in the app's assets. */
    public void setVideoAssetsPath(String path) {
        if (path.startsWith("android.resource://")) {
            setVideoURI(Uri.parse(path));
        } else {
            setVideoURI(Uri.parse("file:///android_asset/" + path));
        }
    }
}
