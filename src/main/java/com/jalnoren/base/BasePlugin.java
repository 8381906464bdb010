package com.jalnoren.base;

import com.jalnoren.bbmodule.plugin.base.Plugin;

/**
 * Base of the plugins written against the onCreate/onResume lifecycle: Main's load() (which runs
 * more than once) reaches onCreate() once, and resumeLogic() reaches onResume().
 */
public abstract class BasePlugin extends Plugin {

    private boolean created;

    @Override
    public void load() {
        if (!created) {
            created = true;
            onCreate();
        }
    }

    @Override
    public void resumeLogic() {
        onResume();
    }

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onGameplayScene() {
    }
}
