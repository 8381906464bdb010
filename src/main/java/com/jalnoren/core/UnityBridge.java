package com.jalnoren.core;

/** Calls into the Unity player by reflection, for builds that run inside Unity. */
public class UnityBridge {

    /** Calls a static method of the class; its parameter types are the arguments' classes. */
    public static Object callStatic(String className, String methodName, Object[] args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = args[i].getClass();
        }
        return Class.forName(className).getMethod(methodName, types).invoke(null, args);
    }
}
