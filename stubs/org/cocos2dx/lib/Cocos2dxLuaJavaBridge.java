/*
 * Stand-in for the Lua side of the Cocos2d-x Lua-Java bridge. There is no game script here: what
 * the Java side hands to Lua is recorded and printed, so a run shows what the script would get.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {

    /** Everything handed to Lua, in order: "global <function>(<value>)" or "function <id>(<value>)". */
    public static final List<String> received = new ArrayList<String>();

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        record("global " + luaFunctionName + "(" + value + ")");
        return 0;
    }

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        record("function " + luaFunctionId + "(" + value + ")");
        return 0;
    }

    private static synchronized void record(String call) {
        received.add(call);
        System.out.println("[lua] " + call);
    }
}
