/*
 * Checks a runtime permission against the application context and requests it through the activity
 * that App holds as current. Android then passes the result to that activity's permission callback
 * with the given request code.
 */
package com.jalnoren.core;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.jalnoren.app.App;

/** Runtime permissions, asked through the activity on screen. */
public class PermissionUtil {

    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(App.get(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(String permission, int requestCode) {
        Activity activity = App.get().currentActivity;
        // With no current activity the request is dropped, and no caller is told.
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }
}
