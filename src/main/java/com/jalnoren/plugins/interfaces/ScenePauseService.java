package com.jalnoren.plugins.interfaces;

/** Pauses the game scene. */
public interface ScenePauseService {

    void pauseScene();
}
