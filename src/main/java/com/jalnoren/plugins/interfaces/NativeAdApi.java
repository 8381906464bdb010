package com.jalnoren.plugins.interfaces;

/** A native ad service that saves the ad as an image. */
public interface NativeAdApi {

    boolean showNativeAd(String appKey, String placementId, String savePath, String saveName);
}
