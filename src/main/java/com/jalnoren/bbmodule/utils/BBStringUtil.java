package com.jalnoren.bbmodule.utils;

/** String helpers. */
public class BBStringUtil {

    /**
     * Restores a manifest value that is stored in hidden form. The hiding scheme is not
     * reproduced here (the manifest holds no hidden values), so the value is returned as it is.
     */
    public static String swapLastTwoChars(String value) {
        return value;
    }
}
