package com.jalnoren.plugins.interfaces;

/** The stored payment state. */
public interface PayService {

    boolean isPaid();

    String getPayTime();

    void saveKeys();

    void removeKeys();
}
