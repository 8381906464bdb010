/*
 * Shows a short toast with the application context, sent through AppUtils.runOnUiThread so that it
 * can be called from worker threads.
 */
package com.jalnoren.core;

import android.widget.Toast;

import com.jalnoren.app.App;

/** Short messages to the player. */
public class ToastUtil {

    public static void show(final String text) {
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.get(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
