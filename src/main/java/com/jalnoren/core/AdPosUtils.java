package com.jalnoren.core;

/** Ad positions as numbers. */
public class AdPosUtils {

    /** The position as a number; 0 when it is none. */
    public static int toInt(String pos) {
        try {
            return Integer.parseInt(pos.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
