/*
 * Forwards a scene-pause request to the service under the public ScenePause key, doing nothing
 * when the lookup yields null.
 */
package com.jalnoren.bridge;

import com.jalnoren.plugins.interfaces.ScenePauseService;

/**
 * 暂停服务桥接
 */
public class ScenePauseBridge extends ServiceLocator {

    public static final String serviceName = "ScenePause";

    /** 暂停场景 */
    public static void pauseScene() {
        ScenePauseService service = getService(serviceName);
        if (service == null) return;
        service.pauseScene();
    }

}
