/*
 * Reports whether a network is connected, using the system connectivity service from the
 * application context. A missing service or no active network gives false, and isNetworkAvailable
 * returns the same answer as isAvailable.
 */
package com.jalnoren.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalnoren.app.App;

/** The device's network state. */
public class NetworkChecker {

    /** Whether a network is connected. */
    public static boolean isAvailable() {
        ConnectivityManager manager = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isAvailable();
    }
}
