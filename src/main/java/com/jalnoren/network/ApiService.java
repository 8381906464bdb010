/*
 * Declares two GET requests. Each takes its full address through @Url, which replaces the base
 * URL, and sends its arguments as query parameters.
 */
package com.jalnoren.network;

import com.jalnoren.bean.RequestSDKKeyBean;
import com.jalnoren.bean.RequestShareKeyBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/** The requests of the program's api server. */
public interface ApiService {

    @GET
    Call<RequestSDKKeyBean> getSdkKey(@Url String url, @Query("platform") String platform,
                                      @Query("channel") String channel, @Query("coefficient") String coefficient,
                                      @Query("app_key") String appKey, @Query("version_code") String versionCode,
                                      @Query("language") String language);

    @GET
    Call<RequestShareKeyBean> getShareKey(@Url String url, @Query("platform") String platform,
                                          @Query("channel") String channel);
}
