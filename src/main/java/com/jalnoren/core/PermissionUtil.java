package com.jalnoren.core;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.jalnoren.app.App;

/** Runtime permissions of the app; the result of a request comes to the activity on screen. */
public class PermissionUtil {

    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(App.get(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(String permission, int requestCode) {
        ActivityCompat.requestPermissions(App.get().currentActivity, new String[]{permission}, requestCode);
    }
}
