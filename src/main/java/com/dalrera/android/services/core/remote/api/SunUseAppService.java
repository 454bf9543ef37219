package com.dalrera.android.services.core.remote.api;

import http.BinaryBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface SunUseAppService {

    @GET("useapp/v1/{appId}/{versionName}/{deviceId}")
    Call<BinaryBody> fetchUseApp(@Header("Authorization") String token,
                                 @Path("appId") String applicationId,
                                 @Path("versionName") String versionName,
                                 @Path("deviceId") String deviceId);
}
