package com.jalnoren.plugins.standin;

import com.jalnoren.plugins.interfaces.ScenePauseService;

/** Stands in for the "ScenePause" provider, the product's pause module: counts the scene pauses. */
public class ScenePauseStandIn implements ScenePauseService {

    private int pauses;

    public void pauseScene() {
        pauses++;
        Calls.print(this, "pauseScene", "scene paused (" + pauses + ")");
    }
}
