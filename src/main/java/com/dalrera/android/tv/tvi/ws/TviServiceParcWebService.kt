/*
 * Retrofit interface that fetches the customer's TVI parc through a fixed-line or a mobile suspend
 * GET, each sending the session token as a header.
 */
package com.dalrera.android.tv.tvi.ws

import app.catalog.ParcResponseIxreVo
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

/**
 * Both variants return the same ParcResponseIxreVo. Only the customer keys and the environment
 * query differ.
 */
interface TviServiceParcWebService {

    /**
     * A null idSiebel is left out of the query string by Retrofit, which leaves loginRadius as the
     * only fixed-line key.
     */
    @GET("service-parc/webservices/parc/v2/TVI/parc?universe=TVI&environment=FIXE")
    suspend fun getParcFixe(
        @Header("casauthenticationtoken") token: String,
        @Query("loginRadius") loginRadius: String,
        @Query("idSiebel") idSiebel: String?,
        @Query("operator") operator: String,
        @Query("partnerId") partnerId: String
    ): Response<ParcResponseIxreVo>

    @GET("service-parc/webservices/parc/v2/TVI/parc?universe=TVI&environment=MOBILE")
    suspend fun getParcMobile(
        @Header("casauthenticationtoken") token: String,
        @Query("line") line: String,
        @Query("operator") operator: String,
        @Query("partnerId") partnerId: String
    ): Response<ParcResponseIxreVo>
}
