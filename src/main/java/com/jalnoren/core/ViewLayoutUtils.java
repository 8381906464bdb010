package com.jalnoren.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Sizes and margins in pixels set on a view's own layout params (so it serves views in any
 * parent). A width or height of 0 keeps the view's own size.
 */
public class ViewLayoutUtils {

    public static void setLayout(View view, float width, float height, float left, float top) {
        setLayoutMargins(view, width, height, left, top, 0, 0);
    }

    /** For views inside a LinearLayout. */
    public static void setLinearLayout(View view, float width, float height, float left, float top, float right, float bottom) {
        setLayoutMargins(view, width, height, left, top, right, bottom);
    }

    public static void setLayoutMargins(View view, float width, float height, float left, float top, float right, float bottom) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins((int) left, (int) top, (int) right, (int) bottom);
        view.setLayoutParams(params);
        setSize(view, width, height);
    }

    /** Aligned to the right of its RelativeLayout parent. */
    public static void setLayoutRight(View view, float width, float height, float left, float top, float right) {
        ((RelativeLayout.LayoutParams) view.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        setLayoutMargins(view, width, height, left, top, right, 0);
    }

    public static void setSize(View view, float width, float height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (width > 0) {
            params.width = (int) width;
        }
        if (height > 0) {
            params.height = (int) height;
        }
        view.setLayoutParams(params);
    }

    /** The size in sp. */
    public static void setTextSize(TextView view, int size) {
        view.setTextSize(size);
    }
}
