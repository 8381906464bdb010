package com.jalnoren.ads.api;

/** An ad network's open-screen (splash) ad. */
public interface OpenScreenProvider {

    boolean isOpenScreenReady();

    void showOpenScreen();
}
