package com.jalnoren.common.wiget;

import android.content.Context;
import android.util.AttributeSet;

/** A BBVideoView that fills the space it is given instead of keeping the video's aspect ratio. */
public class BBFullScreenVideoView extends BBVideoView {

    public BBFullScreenVideoView(Context context) {
        super(context);
    }

    public BBFullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
