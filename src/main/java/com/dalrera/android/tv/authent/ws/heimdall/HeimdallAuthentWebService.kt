package com.dalrera.android.tv.authent.ws.heimdall

import app.profile.HeimdallUserProfilesIxreVo
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.QueryMap

/**
 * Heimdall authent web service
 */
internal interface HeimdallAuthentWebService {

    /**
     * User profile v2
     *
     * @param tokenOptions Token options
     */
    @GET("public/api/v2/userProfiles")
    suspend fun userProfileV2(@QueryMap tokenOptions: Map<String, String>): Response<HeimdallUserProfilesIxreVo>
}
