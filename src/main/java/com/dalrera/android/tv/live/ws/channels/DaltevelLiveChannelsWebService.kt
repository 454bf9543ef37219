/*
 * Declares Retrofit suspend calls for the channel service plan: channel lists, optionally taken
 * from a revision, a default TV configuration, and restart and time-shift stream lookups. Each
 * call returns a Response wrapper, so callers must check the HTTP status themselves. On every GET
 * the parameters map is appended as extra query parameters.
 */
package com.dalrera.android.tv.live.ws.channels

import app.restrictions.ChannelIxreVo
import app.restrictions.RestartStreamsIxreVo
import channelsmodel.TvConfigRequestIxreVo
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

internal interface DaltevelLiveChannelsWebService {

    @GET("daltevel-service-plan/public/v2/service-list")
    suspend fun getChannels(
        @QueryMap parameters: Map<String, String>
    ): Response<List<ChannelIxreVo>>

    /**
     * This call uses the same endpoint as getChannels, with revisionId sent as a query parameter
     * next to the map entries.
     */
    @GET("daltevel-service-plan/public/v2/service-list")
    suspend fun getChannelsFromRevision(
        @Query("revisionId") revisionId: String,
        @QueryMap parameters: Map<String, String>
    ): Response<List<ChannelIxreVo>>

    /**
     * This is a POST with the request serialised as the body, and the result is left untyped as
     * Any.
     */
    @POST("daltevel-service-plan/public/v1/tvconfig")
    suspend fun getDefaultTvConfig(
        @Body request: TvConfigRequestIxreVo
    ): Response<Any>

    /**
     * Retrofit leaves out a null endTimestamp, so in that case the request carries only
     * startOverId, startTimestamp and the map entries.
     */
    @GET("daltevel-service-plan/public/api/streams/v2/restart")
    suspend fun getRestartStreams(
        @Query("startOverId") startOverId: String,
        @Query("startTimestamp") startTimestamp: Long,
        @Query("endTimestamp") endTimestamp: Long?,
        @QueryMap parameters: Map<String, String>
    ): Response<RestartStreamsIxreVo>

    @GET("daltevel-service-plan/public/api/streams/v2/timeshift")
    suspend fun getTimeShiftStreams(
        @Query("timeShiftId") timeShiftId: String,
        @Query("pauseTimestamp") pauseTimestamp: Long,
        @QueryMap parameters: Map<String, String>
    ): Response<Any>
}
