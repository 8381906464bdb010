package com.jalnoren.config;

import com.jalnoren.core.ModuleRegistry;

/** Which modules this build holds. */
public class ConfigManager {

    private static final ConfigManager instance = new ConfigManager();

    public static ConfigManager getInstance() {
        return instance;
    }

    /** A module is enabled when its service is registered. */
    public boolean isEnabled(String module) {
        return ModuleRegistry.INSTANCE.getProvider(module) != null;
    }
}
