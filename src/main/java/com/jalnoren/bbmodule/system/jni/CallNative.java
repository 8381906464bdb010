package com.jalnoren.bbmodule.system.jni;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Calls from Java into the game: values for the engine's user defaults, and notifications that the
 * game script receives through its global event handler.
 */
public class CallNative {

    private static final String GLOBAL_EVENT_HANDLER = "game_global_event_handler";

    public static void setUserDefault(String key, String value) {
        Cocos2dxHelper.setStringForKey(key, value);
    }

    public static void postNotification(String name) {
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(GLOBAL_EVENT_HANDLER, name);
    }

    /** The game was started by another app: it takes over from the normal resume. */
    public static void setGlobalFromOtherApp() {
        postNotification("GLOBAL_EVENT_FROM_OTHER_APP");
    }

    /** The game comes back from another activity of this app. */
    public void gameResume() {
        postNotification("GLOBAL_EVENT_GAME_RESUME");
    }

    public void postNotificationWithKeyAndValue(String name, String key, String value) {
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(GLOBAL_EVENT_HANDLER,
                name + "|" + key + "=" + value);
    }
}
