/*
 * Holds what each plugin knows of its host: the activity, the map of the loaded plugins, and the
 * base, screen and game-area sizes. Every hook here does nothing, so a subclass overrides only the
 * ones it needs.
 */
package com.jalnoren.bbmodule.plugin.base;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

/**
 * Base of the plugins that Main loads by class name from the manifest's plugin_* meta-data. Main
 * hands each one its activity and resolutions, then calls load(); the lifecycle calls follow the
 * game's.
 */
public class Plugin {

    /**
     * Null when the plugin was built with the no-argument constructor and setActivity was never
     * called; a subclass that needs a context must handle that case.
     */
    protected Activity activity;

    protected int baseWidth;
    protected int baseHeight;
    protected int screenWidth;
    protected int screenHeight;
    /**
     * Position and size of the game area on the screen, filled by setGameResolution, whose
     * arguments come in the order top, left, width, height.
     */
    protected int gameTop;
    protected int gameLeft;
    protected int gameWidth;
    protected int gameHeight;

    /**
     * Shared map of the loaded plugins, which lets one plugin reach another by its key.
     */
    protected Map<String, Plugin> plugins;

    public Plugin() {
    }

    public Plugin(Activity activity) {
        this.activity = activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setPlugins(Map<String, Plugin> plugins) {
        this.plugins = plugins;
    }

    public void setBaseResolution(int width, int height) {
        baseWidth = width;
        baseHeight = height;
    }

    public void setScreenResolution(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public void setGameResolution(int top, int left, int width, int height) {
        gameTop = top;
        gameLeft = left;
        gameWidth = width;
        gameHeight = height;
    }

    public void load() {
    }

    public void unload() {
    }

    public void pauseLogic() {
    }

    public void resumeLogic() {
    }

    public void stopLogic() {
    }

    public void destoryLogic() {
    }

    public void doActionScreenOn() {
    }

    public void doActionScreenOff() {
    }

    public void doActionUserPresent() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
