/*
 * Frame of the video ad. Its close button is looked up by resource name once inflation finishes,
 * and each click is forwarded to the listener set through setOnAdCloseListener.
 */
package com.jalnoren.bbmodule.plugin.babybusad.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalnoren.bbmodule.utils.BBResources;

/**
 * 视频广告的边框与关闭按钮（子控件在 bb_bbad_view 布局中）
 */
public class BBAdFrameView extends RelativeLayout {

    private IBBAd.OnAdCloseListener mOnAdCloseListener;

    public BBAdFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(BBResources.getIdentifier(getContext(), "bb_bbad_frame_view_close", "id")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be set before or after inflation;
                // with none set, a click does nothing.
                if (mOnAdCloseListener != null) {
                    mOnAdCloseListener.onClose();
                }
            }
        });
    }

    public void setOnAdCloseListener(IBBAd.OnAdCloseListener l) {
        mOnAdCloseListener = l;
    }
}
