package com.jalnoren.app;

/** The program's folders. */
public class AppConfig {

    public static class AppPaths {

        /** The app's own files folder, ending in "/" (set when the app starts). */
        public static String SELF_PATH;
    }
}
