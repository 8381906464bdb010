package com.jalnoren.core;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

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
}
