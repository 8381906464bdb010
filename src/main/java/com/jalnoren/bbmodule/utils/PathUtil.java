package com.jalnoren.bbmodule.utils;

/** Tells what kind of place a media path names. */
public class PathUtil {

    /** A path on the file system ("/..."). */
    public static final int PATH_FILE = 17;
    /** A URL ("scheme://..."), which a media player reads as it reads a file path. */
    public static final int PATH_URL = 18;
    /** A file in the app's assets (any other path). */
    public static final int PATH_ASSET = 19;

    public static int checkPath(String path) {
        if (path.startsWith("/")) {
            return PATH_FILE;
        }
        if (path.contains("://")) {
            return PATH_URL;
        }
        return PATH_ASSET;
    }
}
