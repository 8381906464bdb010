package com.jalnoren.bbmodule.utils;

import java.util.Map;

/** Reports a failed call with its arguments to the program's log. */
public class MessageUtil {

    public static void error(String className, String method, Map<String, String> params) {
        BBLog.print("[" + className + "]" + method + "(" + params + ") fail!");
    }
}
