package com.jalnoren.plugins.interfaces;

/** A licence check. */
public interface DrmApi {

    void verifyLicense();
}
