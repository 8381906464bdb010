package com.jalnoren.core;

import android.os.Environment;

/** Files on the external storage. */
public class ExternalFileUtil {

    /** The external storage's root, ending in "/". */
    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }
}
