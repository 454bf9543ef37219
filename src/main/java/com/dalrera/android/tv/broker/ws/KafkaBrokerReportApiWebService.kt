package com.dalrera.android.tv.broker.ws

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.QueryMap

/**
 * Kafka broker report api web service
 */
internal interface KafkaBrokerReportApiWebService {
    /**
     * Qoe report
     */
    @GET("?t=15")
    suspend fun qoeReport(@QueryMap qoeParameters: Map<String, String>): Response<Unit>

    /**
     * Qos report
     */
    @GET("?t=2")
    suspend fun qosReport(@QueryMap qosParameters: Map<String, String>): Response<Unit>

    /**
     * Error report
     */
    @GET("?t=7")
    suspend fun errorReport(@QueryMap errorParameters: Map<String, String>): Response<Unit>

    /**
     * Live nodh report
     */
    @GET("live.nodh")
    suspend fun liveNodh(@QueryMap liveAppsParameters: Map<String, String>): Response<Unit>

    /**
     * Live apps report
     */
    @GET("live.apps")
    suspend fun liveApps(@QueryMap liveAppsParameters: Map<String, String>): Response<Unit>

    /**
     * Aud nodh
     */
    @GET("aud.nodh")
    suspend fun audNodh(@QueryMap audAppsParameters: Map<String, String>): Response<Unit>

    /**
     * Aud apps
     */
    @GET("aud.apps")
    suspend fun audApps(@QueryMap audAppsParameters: Map<String, String>): Response<Unit>
}
