/*
 * Holds static values shared with the Lua side and sends calls back into Lua. The two
 * callLuaFunction overloads run a Lua function by its handler id through the Cocos2d-x bridge, and
 * callGlobalLuaFunction hands its string to CallNative.postNotification.
 */
package com.jalnoren.bbmodule.system.jni;

import android.app.Activity;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class LuaCaller {

    public static final String net = "www.kidsapp.example/";

    public static final String hz = "87654321";

    public static Activity activity = null;

    private static final String NAMING_GLOBAL_EVENT_HANDLER = "game_global_event_handler";

    public static String eventName = "";
    public static int fnId = 0;
    public static String args = "";

    public void callLuaFunction(Integer id) {
        // An id of 0 is skipped, and a null id throws on unboxing. This overload always sends the
        // empty JSON object "{}" as the argument.
        if (id != 0) {
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(id, "{}");
        }
    }

    public void callLuaFunction(Integer id, String s) {
        if (id != 0) {
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(id, s);
        }
    }

    public void callGlobalLuaFunction(String s) {
        CallNative.postNotification(s);
    }
}
