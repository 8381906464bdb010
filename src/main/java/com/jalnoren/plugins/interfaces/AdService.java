package com.jalnoren.plugins.interfaces;

/** A banner ad service. */
public interface AdService {

    /** Shows a banner at the given position; false when none was added. */
    boolean addBanner(int position);

    void removeBanner();
}
