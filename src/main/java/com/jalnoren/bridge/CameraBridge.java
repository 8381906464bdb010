/*
 * Exposes camera queries as static calls; isCameraReady is answered by the provider registered
 * under "Camera" and returns false when none is registered.
 */
package com.jalnoren.bridge;

import com.jalnoren.plugins.interfaces.CameraApi;

public class CameraBridge extends ServiceLocator {

	public static void openCamera() {

	}

	public static void releaseCamera() {

	}

	public static boolean isFlashOn() {
		return false;
	}

	public static boolean isSupported() {
		return false;
	}

	public static int getCameraId() {
		return 1;
	}

	public static void setOrientation(int mOrientation) {

	}

	public static void setZoom(int mZoom) {

	}

	public static boolean isCameraReady() {
		CameraApi api = getService("Camera");
		if (null == api) {
			return false;
		}
		return api.isCameraReady();
	}

}
