package com.jalnoren.bbmodule.utils;

import android.content.Context;

/** Resources looked up by name in the app's package. */
public class BBResources {

    public static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
