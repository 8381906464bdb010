package com.jalnoren.core;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.jalnoren.app.App;

/** Helpers on the app: its version, language, strings and the main thread. */
public class AppUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Runs on the main thread: at once when called there, posted otherwise. */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /** A string resource of the app by its name; "" when there is none. */
    public static String getString(String name) {
        App app = App.get();
        int id = app.getResources().getIdentifier(name, "string", app.getPackageName());
        return id == 0 ? "" : app.getString(id);
    }

    public static int getVersionCode() {
        try {
            return App.get().getPackageManager().getPackageInfo(App.get().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getLanguage() {
        return App.get().getLanguage();
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public static void runDelayed(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }

    /** Dips in pixels of this screen. */
    public static int dp(int dips) {
        return Math.round(dips * App.get().getResources().getDisplayMetrics().density);
    }

    /** Starts a screen from the application (in a new task). */
    public static void startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.get().startActivity(intent);
    }

    public static void setViewBitmap(ImageView view, Bitmap bitmap) {
        view.setImageBitmap(bitmap);
    }

    public static void setViewDrawable(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }
}
