/*
 * Decodes an image resource into a Bitmap with BitmapFactory.
 */
package com.jalnoren.bbmodule.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Bitmaps read from the app's resources. */
public class BitmapUtil {

    public static Bitmap getBitmapFromResId(Context context, int resId) {
        // BitmapFactory answers null when the resource cannot be decoded as an image.
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
