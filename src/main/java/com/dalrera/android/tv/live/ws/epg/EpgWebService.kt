/*
 * Retrofit suspend calls for EPG data: a version check, a broadcast lookup by id, and a raw file
 * download from any URL.
 */
package com.dalrera.android.tv.live.ws.epg

import okhttp3.ResponseBody
import epg.version2.EpgVersionIxreVo
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface EpgWebService {

    @GET
    suspend fun downloadDb(
        @Url fileUrl: String
    ): Response<ResponseBody>

    @GET("mobile/v1/epg/version")
    suspend fun getEpgVersion(
        @QueryMap parameters: Map<String, String>
    ): Response<EpgVersionIxreVo>

    /**
     * broadcastId fills the {broadcastId} path segment, and the result is untyped.
     */
    @GET("api/mobile/v2/epg/broadcast/{broadcastId}")
    suspend fun getBroadcastV2ById(
        @Path("broadcastId") broadcastId: String,
        @QueryMap parameters: Map<String, String>
    ): Response<Any>

}
