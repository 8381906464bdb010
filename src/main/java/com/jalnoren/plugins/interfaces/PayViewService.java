/*
 * Declares the remove-banner screen and a payment screen opened for a named scene.
 */
package com.jalnoren.plugins.interfaces;

/** The payment screens. */
public interface PayViewService {

    void showRemoveBanner();

    void showPayActivity(String scene);
}
