/*
 * Builds the Retrofit ApiService once, on first use, with HostConfig's api host as the base URL
 * and Gson for bodies.
 */
package com.jalnoren.network;

import android.os.Handler;
import android.os.Looper;

import com.jalnoren.core.HostConfig;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The api server's client; answers come back on the main thread. */
public class ApiClient {

    private static ApiService service;

    /**
     * synchronized so that two threads calling at first use do not build two instances. The host
     * is read only at that build, so later changes to it are not picked up.
     */
    public static synchronized ApiService getService() {
        if (service == null) {
            final Handler main = new Handler(Looper.getMainLooper());
            service = new Retrofit.Builder()
                    .baseUrl(HostConfig.getApiHost())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            main.post(command);
                        }
                    })
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return service;
    }
}
