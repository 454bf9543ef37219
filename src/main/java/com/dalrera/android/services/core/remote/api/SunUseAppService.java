/*
 * Retrofit interface for a use-app lookup. Retrofit builds the URL from the path parameters and
 * sends the token in the Authorization header.
 */
package com.dalrera.android.services.core.remote.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface SunUseAppService {

    /**
     * The reply comes back as a raw ResponseBody, not a parsed model, so the caller must read and
     * close it.
     */
    @GET("useapp/v1/{appId}/{versionName}/{deviceId}")
    Call<ResponseBody> fetchUseApp(@Header("Authorization") String token,
                                 @Path("appId") String applicationId,
                                 @Path("versionName") String versionName,
                                 @Path("deviceId") String deviceId);
}
