/*
 * Every public setter passes its values to apply. apply reuses the view's margin layout params or
 * makes wrap-content ones, sets the size and all four margins, then sets the params back so the
 * view lays out again. Several setters are the same call under different names. setLayoutRight
 * also adds a right-align rule when the params are RelativeLayout ones.
 */
package com.jalnoren.core;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** Sizes and places views in pixels; a width or height of 0 keeps the view's wrapped size. */
public class ViewLayoutUtils {

    private static void apply(View view, float width, float height, float left, float top, float right, float bottom) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams current = view.getLayoutParams();
        // When the params are not MarginLayoutParams, or are null, new wrap-content params replace
        // them, so settings specific to the parent, such as weight or gravity, are lost.
        ViewGroup.MarginLayoutParams params = current instanceof ViewGroup.MarginLayoutParams
                ? (ViewGroup.MarginLayoutParams) current
                : new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Floats are cut toward zero, so 120.7 becomes 120 pixels and 0.5 becomes a fixed width of
        // 0 instead of wrap content. -1 becomes -1, which is MATCH_PARENT, and -2 becomes
        // WRAP_CONTENT.
        params.width = width == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) width;
        params.height = height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) height;
        // A margin that a setter does not pass is written as 0, so any earlier margin on that side
        // is cleared, not kept.
        params.setMargins((int) left, (int) top, (int) right, (int) bottom);
        view.setLayoutParams(params);
    }

    public static void setSize(View view, float width, float height) {
        apply(view, width, height, 0, 0, 0, 0);
    }

    /** Size and the left and top margins. */
    public static void setLayout(View view, float width, float height, float left, float top) {
        apply(view, width, height, left, top, 0, 0);
    }

    public static void setSizeAndPosition(View view, float width, float height, float left, float top) {
        apply(view, width, height, left, top, 0, 0);
    }

    /** Size and all four margins, for a view inside a LinearLayout. */
    public static void setLinearLayout(View view, float width, float height, float left, float top, float right, float bottom) {
        apply(view, width, height, left, top, right, bottom);
    }

    public static void setLayoutMargins(View view, float width, float height, float left, float top, float right, float bottom) {
        apply(view, width, height, left, top, right, bottom);
    }

    public static void setSizeAndMargins(View view, float width, float height, float left, float top, float right, float bottom) {
        apply(view, width, height, left, top, right, bottom);
    }

    /** Size and margins, the view kept to its parent's right side. */
    public static void setLayoutRight(View view, float width, float height, float left, float top, float right) {
        apply(view, width, height, left, top, right, 0);
        // RelativeLayout params extend MarginLayoutParams, so apply keeps them. The rule is
        // therefore added only when the parent had already given such params; in every other case
        // no alignment is set.
        if (view != null && view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) view.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
    }

    /** The text size in pixels. */
    public static void setTextSize(TextView view, int size) {
        if (view != null) {
            // Using COMPLEX_UNIT_PX skips the sp conversion, so the user's font-scale setting does
            // not change this size.
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
