package com.jalnoren.plugins.standin;

import java.util.Arrays;

/** How the service stand-ins print each call made to them, with its arguments and what they hold. */
final class Calls {

    private Calls() {
    }

    static void print(Object standIn, String method, String state, Object... args) {
        String text = Arrays.deepToString(args);
        System.out.println("[" + standIn.getClass().getSimpleName() + "] " + method
                + "(" + text.substring(1, text.length() - 1) + ")" + (state == null ? "" : " -> " + state));
    }
}
