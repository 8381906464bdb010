/*
 * Reads the application's manifest meta-data through the package manager.
 */
package com.jalnoren.bbmodule.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** The application's manifest meta-data. */
public class ManifestUtil {

    /** The application's meta-data; an empty bundle when it has none. */
    public static Bundle getApplicationMetaData(Activity activity) {
        try {
            // GET_META_DATA is needed for metaData to be filled. If the lookup of the app's own
            // package fails, the error is printed and the method falls through to the empty
            // bundle, so callers never get null.
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new Bundle();
    }
}
