/*
 * Declares a Retrofit interface for the v3 subscriber API, grouped into recordings, streams,
 * settings, broadcasts and approvals. Every method is a suspend function that returns a Retrofit
 * Response, so HTTP error codes reach the caller as a non-successful Response instead of being
 * thrown. Every method also takes a tokenOptions map whose entries are appended as query
 * parameters, and this map is how callers attach credentials to each request. Paths have no
 * leading slash, so Retrofit resolves them relative to the base URL the client is built with.
 */
package com.dalrera.android.tv.record.npvr.ws

import broadcast.model.BroadcastIxreVo
import broadcast.model.CreateRecordingRequestIxreVo
import broadcast.model.DeleteRecordingsRequest
import broadcast.model.GetRecordingsIxreVo
import broadcast.model.Quota
import broadcast.model.RecordingStreams
import broadcast.model.RecordingIxreVo
import broadcast.model.SettingsIxreVo
import broadcast.model.UpdateRecordingRequestIxreVo

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Internal visibility limits use of this interface to the same Kotlin module.
 */
internal interface NpvrV3RecordWebService {

    //region record

    @PUT("public/v3/subscriber/recordings/{recordingId}")
    suspend fun updateRecording(
        @Path("recordingId") recordingId: String,
        @Body updateRecordingRequest: UpdateRecordingRequestIxreVo,
        @QueryMap tokenOptions: Map<String, String?>
    ): Response<RecordingIxreVo>

    /**
     * Only the request body and the token parameters are sent. The recording id comes back in the
     * returned RecordingIxreVo.
     */
    @POST("public/v3/subscriber/recordings")
    suspend fun createRecording(
        @Body createRecordingRequest: CreateRecordingRequestIxreVo,
        @QueryMap tokenOptions: Map<String, String?>
    ): Response<RecordingIxreVo>

    /**
     * allowAdult is sent as an explicit query parameter on every listing call, in addition to the
     * token parameters.
     */
    @GET("public/v3/subscriber/recordings")
    suspend fun getRecordings(
        @Query("allowAdult") allowAdult: Boolean,
        @QueryMap tokenOptions: Map<String, String?>
    ): Response<GetRecordingsIxreVo>

    /**
     * Stopping is a PUT with no body; the recording id in the path is the only input apart from
     * the token parameters.
     */
    @PUT("public/v3/subscriber/recordings/{recordingId}/stop")
    suspend fun stopRecording(
        @Path("recordingId") recordingId: String,
        @QueryMap tokenOptions: Map<String, String?>
    ): Response<RecordingIxreVo>

    /**
     * Same shape as stopRecording, but it targets the keep sub-resource.
     */
    @PUT("public/v3/subscriber/recordings/{recordingId}/keep")
    suspend fun keepRecording(
        @Path("recordingId") recordingId: String,
        @QueryMap tokenOptions: Map<String, String?>
    ): Response<RecordingIxreVo>

    /**
     * Removes one recording identified in the path. The Unit body type means callers check only
     * the status.
     */
    @DELETE("public/v3/subscriber/recordings/{recordingId}")
    suspend fun deleteRecording(
        @Path("recordingId") recordingId: String,
        @QueryMap tokenOptions: Map<String, String?>
    ): Response<Unit>

    @HTTP(method = "DELETE", path = "public/v3/subscriber/recordings", hasBody = true)
    suspend fun deleteRecordings(
        @Body deleteRecordingsRequest: DeleteRecordingsRequest,
        @QueryMap tokenOptions: Map<String, String?>
    ): Response<Unit>

    /**
     * Takes no recording id; only the token parameters are sent.
     */
    @GET("public/v3/subscriber/recordings/quota")
    suspend fun getQuota(@QueryMap tokenOptions: Map<String, String?>): Response<Quota>

    //endregion

    //region stream

    @GET("public/v3/subscriber/recordings/{recordingId}/stream")
    suspend fun getRecordingStreams(
        @Path("recordingId") recordingId: String,
        @QueryMap tokenOptions: Map<String, String?>
    ): Response<RecordingStreams>

    //endregion

    //region settings

    @GET("public/v3/subscriber/settings")
    suspend fun getSettings(@QueryMap tokenOptions: Map<String, String?>): Response<SettingsIxreVo>

    //endregion

    //region broadcast

    @GET("public/v3/subscriber/broadcasts/{broadcastId}")
    suspend fun getBroadcast(
        @Path("broadcastId") broadcastId: String,
        @QueryMap tokenOptions: Map<String, String?>
    ): Response<BroadcastIxreVo>

    //endregion

    //region approval

    @GET("public/v3/subscriber/approvals/{approvalId}")
    suspend fun getApproval(
        @Path("approvalId") approvalId: String,
        @QueryMap tokenOptions: Map<String, String?>
    ): Response<Unit>

    /**
     * Uses the same path as getApproval but with PUT and no body.
     */
    @PUT("public/v3/subscriber/approvals/{approvalId}")
    suspend fun setApproval(
        @Path("approvalId") approvalId: String,
        @QueryMap tokenOptions: Map<String, String?>
    ): Response<Unit>

    //endregion
}
