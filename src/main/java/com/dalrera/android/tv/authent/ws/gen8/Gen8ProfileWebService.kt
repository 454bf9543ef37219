package com.dalrera.android.tv.authent.ws.gen8

import profile.Gen8ProfileIxreVo
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.QueryMap

/**
 * Gen8 profile web service
 */
internal interface Gen8ProfileWebService {

    /**
     * Profiles
     *
     * @param tokenOptions Token options
     */
    @GET("api/mobile/v2/profiles")
    suspend fun profiles(@QueryMap tokenOptions: Map<String, String>): Response<List<Gen8ProfileIxreVo>>
}
