/*
 * Asks the "Shutdown" service to show the exit dialog, and does nothing when the lookup yields
 * null.
 */
package com.jalnoren.bridge;

import com.jalnoren.plugins.interfaces.ShutdownService;

public class ShutdownBridge extends ServiceLocator {
    public static void showExitDialog() {
        ShutdownService service = getService("Shutdown");
        if (service == null) return;
        service.showExitGameDialog();
    }
}
