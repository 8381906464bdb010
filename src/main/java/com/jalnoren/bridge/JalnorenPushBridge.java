package com.jalnoren.bridge;

import com.jalnoren.plugins.interfaces.PushApi;

/**
 * Push messages are silently dropped when no "JalnorenPush" provider is registered.
 */
public class JalnorenPushBridge extends ServiceLocator {

    private static final String PUSH_KEY = "JalnorenPush";

    public static void pushMessage(String title, String message, String url, String icon) {
        PushApi api = getService(PUSH_KEY);
        if (null == api) {
            return;
        }
        api.pushMessage(title, message, url, icon);
    }

}
