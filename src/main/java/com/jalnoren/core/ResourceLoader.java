package com.jalnoren.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalnoren.app.App;

import java.io.IOException;
import java.io.InputStream;

/** Images from the app's assets or from files. */
public class ResourceLoader {

    /** An image of the assets ("res/..." paths of the game); null when it is missing. */
    public static Bitmap loadBitmap(String path) {
        return getBitmapFromAssets(path);
    }

    public static Bitmap getBitmapFromAssets(String path) {
        try (InputStream in = App.get().getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Logger.e("no asset " + path);
            return null;
        }
    }

    /** An image file; null when it is missing or no image. */
    public static Bitmap loadBitmapFromFile(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
