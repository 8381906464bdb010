package com.jalnoren.core;

import java.lang.reflect.Method;

/** Calls into a Unity player by reflection (the class is there only in a Unity build). */
public class UnityBridge {

    /** Calls a static method whose parameters are all Strings; throws when there is none. */
    public static Object callStatic(String className, String methodName, Object[] args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = String.class;
        }
        Method method = Class.forName(className).getMethod(methodName, types);
        return method.invoke(null, args);
    }
}
