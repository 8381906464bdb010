package com.jalnoren.listeners;

/** Handed with a share to the "UmengShare" service. */
public interface ShareListener {
}
