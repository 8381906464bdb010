package com.jalnoren.plugins.interfaces;

/** The exit dialog of the game. */
public interface ShutdownService {

    void showExitGameDialog();
}
