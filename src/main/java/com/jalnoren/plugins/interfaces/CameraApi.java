package com.jalnoren.plugins.interfaces;

/** The camera device. */
public interface CameraApi {

    boolean isCameraReady();
}
