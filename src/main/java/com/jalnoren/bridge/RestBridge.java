/*
 * Forwards rest-screen and dialog requests to the "Rest" service, doing nothing when the lookup
 * yields null.
 */
package com.jalnoren.bridge;

import com.jalnoren.plugins.interfaces.RestService;

public class RestBridge extends ServiceLocator {

	public static void showRest() {
		RestService service = getService("Rest");
		if (service == null) return;
		service.showRest();
	}

	/**
	 * Both arguments reach the service's showDialogAct unchanged.
	 */
	public static void showDialog(String dialogType,boolean isOnCreate) {
		RestService service = getService("Rest");
		if (service == null) return;
		service.showDialogAct(dialogType,isOnCreate);
	}
}
