/*
 * Creates objects and reaches methods and fields by name through reflection. The invoke methods
 * look up a public method by its name and the runtime classes of the arguments, then call it; the
 * no-argument forms pass an empty array. Every lookup or call failure is thrown to the caller.
 */
package com.jalnoren.bbmodule.utils;

import java.lang.reflect.Method;

/**
 * Reaches classes and methods by name. Methods are found by the runtime classes of the arguments,
 * so a method declared with boxed parameters (Integer, Boolean, ...) is found from boxed values.
 */
public class ReflectUtil {

    public static Object newInstance(String className) throws Exception {
        // Class.newInstance needs an accessible no-argument constructor.
        return Class.forName(className).newInstance();
    }

    public static Object invokeMethod(Object owner, String methodName) throws Exception {
        return invokeMethod(owner, methodName, new Object[0]);
    }

    public static Object invokeMethod(Object owner, String methodName, Object[] args) throws Exception {
        // getMethod finds only public methods, inherited ones included, and only when the
        // parameter types match exactly: a method taking Object is not found from a String
        // argument.
        Method method = owner.getClass().getMethod(methodName, argClasses(args));
        return method.invoke(owner, args);
    }

    public static Object invokeStaticMethod(String className, String methodName) throws Exception {
        return invokeStaticMethod(className, methodName, new Object[0]);
    }

    public static Object invokeStaticMethod(String className, String methodName, Object[] args) throws Exception {
        Method method = Class.forName(className).getMethod(methodName, argClasses(args));
        // invoke takes a null receiver for a static method.
        return method.invoke(null, args);
    }

    public static Object getStaticProperty(String className, String fieldName) throws Exception {
        // getField finds only a public field, and get(null) reads it as a static one.
        return Class.forName(className).getField(fieldName).get(null);
    }

    private static Class<?>[] argClasses(Object[] args) {
        Class<?>[] classes = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            // A null argument has no class, so it fails here with a NullPointerException.
            classes[i] = args[i].getClass();
        }
        return classes;
    }
}
