package com.jalnoren.core;

import com.jalnoren.app.App;

/**
 * The servers of the program. Each host is a manifest meta-data setting, with the program's own
 * host as the default.
 */
public class HostConfig {

    private static String host(String setting, String defaultHost) {
        return App.get().metaData.getString(setting, defaultHost);
    }

    public static String getApiHost() {
        return host("HOST_API", "http://api.example/");
    }

    public static String getDownloadHost() {
        return host("HOST_DOWNLOAD", "http://download.example/");
    }

    public static String getSdkKeyUrl() {
        return getApiHost() + "api/sdk_key";
    }

    public static String getShareKeyUrl() {
        return getApiHost() + "api/share_key";
    }
}
