/*
 * Declares a Retrofit interface for the remote PVR v1 API. It covers the profile, quota, recording
 * creation, listing, deletion, cancellation and stopping, and the opening and closing of playback
 * sessions. Every method except getProfile also sends the externalAuthId and infrastructure query
 * parameters. All methods take a tokenOptions map appended as query parameters. Each is a suspend
 * function returning a Retrofit Response, so non-2xx statuses come back as values rather than
 * exceptions. A session is opened with openSession, which returns a Session2, and is closed on the
 * same path by a DELETE that carries a CloseSessionRequest body.
 */
package com.dalrera.android.tv.record.rpvr.ws

import app.errorrecord.CloseSessionRequest
import app.errorrecord.CreateRecordIxreVo
import app.errorrecord.GetRecordListIxreVo
import app.errorrecord.ProfileIxreVo
import app.errorrecord.QuotaIxreVo
import app.errorrecord.RecordIxreVo
import app.errorrecord.Session2

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Rpvr record web service
 *
 */
interface RpvrRecordWebService {

    //region Profile

    @GET("daltevel-remote-pvr/public/v1/pvr/profile")
    suspend fun getProfile(
        @QueryMap tokenOptions: MutableMap<String, String>
    ): Response<ProfileIxreVo>

    //endregion

    //region Quota

    @GET("daltevel-remote-pvr/public/v1/pvr/quota")
    suspend fun getQuota(
        @Query("externalAuthId") externalAuthId: String,
        @Query("infrastructure") infrastructure: String,
        @QueryMap tokenOptions: MutableMap<String, String>
    ): Response<QuotaIxreVo>

    //endregion

    //region Record

    @POST("daltevel-remote-pvr/public/v1/pvr/recordings")
    suspend fun createRecord(
        @Body createRecord: CreateRecordIxreVo,
        @Query("externalAuthId") externalAuthId: String,
        @Query("infrastructure") infrastructure: String,
        @QueryMap tokenOptions: MutableMap<String, String>
    ): Response<RecordIxreVo>

    /**
     * Lists the recordings for the given externalAuthId and infrastructure pair.
     */
    @GET("daltevel-remote-pvr/public/v1/pvr/recordings")
    suspend fun getRecords(
        @Query("externalAuthId") externalAuthId: String,
        @Query("infrastructure") infrastructure: String,
        @QueryMap tokenOptions: MutableMap<String, String>
    ): Response<GetRecordListIxreVo>

    /**
     * This overload and the next one share the same route. This one adds a recordingFilename query
     * parameter, and Kotlin picks between them at the call site by whether that argument is
     * passed.
     */
    @DELETE("daltevel-remote-pvr/public/v1/pvr/recordings/{recordingId}")
    suspend fun deleteRecord(
        @Path("recordingId") recordingId: String,
        @Query("recordingFilename") recordingFilename: String,
        @Query("externalAuthId") externalAuthId: String,
        @Query("infrastructure") infrastructure: String,
        @QueryMap tokenOptions: MutableMap<String, String>
    ): Response<Unit>

    /**
     * Sends the same DELETE without recordingFilename, so the server sees only the id and the
     * account parameters.
     */
    @DELETE("daltevel-remote-pvr/public/v1/pvr/recordings/{recordingId}")
    suspend fun deleteRecord(
        @Path("recordingId") recordingId: String,
        @Query("externalAuthId") externalAuthId: String,
        @Query("infrastructure") infrastructure: String,
        @QueryMap tokenOptions: MutableMap<String, String>
    ): Response<Unit>

    /**
     * Cancelling a scheduled recording is a DELETE on the cancel sub-path, separate from deleting
     * a recording.
     */
    @DELETE("daltevel-remote-pvr/public/v1/pvr/recordings/{recordingId}/cancel")
    suspend fun cancelScheduledRecord(
        @Path("recordingId") recordingId: String,
        @Query("externalAuthId") externalAuthId: String,
        @Query("infrastructure") infrastructure: String,
        @QueryMap tokenOptions: MutableMap<String, String>
    ): Response<Unit>

    /**
     * Stopping an ongoing recording is also expressed as a DELETE, here on the stop sub-path.
     */
    @DELETE("daltevel-remote-pvr/public/v1/pvr/recordings/{recordingId}/stop")
    suspend fun stopRecording(
        @Path("recordingId") recordingId: String,
        @Query("externalAuthId") externalAuthId: String,
        @Query("infrastructure") infrastructure: String,
        @QueryMap tokenOptions: MutableMap<String, String>
    ): Response<Unit>

    //endregion

    //region Session

    @POST("daltevel-remote-pvr/public/v1/pvr/recordings/{recordingId}/sessions")
    suspend fun openSession(
        @Path("recordingId") recordingId: String,
        @Query("externalAuthId") externalAuthId: String,
        @Query("infrastructure") infrastructure: String,
        @QueryMap tokenOptions: MutableMap<String, String>
    ): Response<Session2>

    @HTTP(method = "DELETE", path = "daltevel-remote-pvr/public/v1/pvr/recordings/{recordingId}/sessions", hasBody = true)
    suspend fun closeSession(
        @Path("recordingId") recordingId: String,
        @Body closeSession: CloseSessionRequest,
        @Query("externalAuthId") externalAuthId: String,
        @Query("infrastructure") infrastructure: String,
        @QueryMap tokenOptions: MutableMap<String, String>
    ): Response<Unit>

    //endregion
}
