package com.dalrera.android.services.authent.ws.cas

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

/**
 * The CAS token service: creates a token for the credentials given as Basic authorization. A null
 * header or query value is not sent.
 */
internal interface CasWebService {

    @GET("createToken")
    suspend fun createToken(
        @Header("Authorization") authToken: String?,
        @Header("secret") secret: String?,
        @Header("fingerprint") fingerprint: String?,
        @Query("sticky") sticky: Boolean?,
        @Query("clientVersion") clientVersion: String,
        @Query("duration") duration: Long
    ): Response<CreateTokenResponse>
}
