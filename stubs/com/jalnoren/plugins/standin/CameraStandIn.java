package com.jalnoren.plugins.standin;

import com.jalnoren.plugins.interfaces.CameraApi;

/** Stands in for the "Camera" provider, the camera module: this host has no camera, so it is never ready. */
public class CameraStandIn implements CameraApi {

    public boolean isCameraReady() {
        Calls.print(this, "isCameraReady", "false: no camera");
        return false;
    }
}
