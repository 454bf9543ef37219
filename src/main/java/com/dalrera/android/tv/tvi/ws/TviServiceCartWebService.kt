/*
 * Declares Retrofit suspend calls to the cart service's buildAndCheck endpoint, which adds an
 * option for either a fixed-line customer, keyed by loginRadius and idSiebel, or a mobile
 * customer, keyed by line. Each environment has a plain variant and a variant that also sends an
 * otpCode header. All of them return Response<Unit>, so callers can judge success only by the HTTP
 * status.
 */
package com.dalrera.android.tv.tvi.ws

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface TviServiceCartWebService {

    @GET("service-cart/api/rest/v3/TVI/GP/aro/buildAndCheck?act=ADD_OPTION&environment=FIXE")
    suspend fun buildAndCheckBasketFixe(
        @Header("casauthenticationtoken") token: String,
        @Query("operator") operator: String,
        @Query("option") option: String,
        @Query("loginRadius") loginRadius: String,
        @Query("idSiebel") idSiebel: String,
        @Query("partnerId") partnerId: String
    ): Response<Unit>

    /**
     * Same URL and queries as buildAndCheckBasketFixe; the only difference is the extra otpCode
     * header.
     */
    @GET("service-cart/api/rest/v3/TVI/GP/aro/buildAndCheck?act=ADD_OPTION&environment=FIXE")
    suspend fun buildAndCheckBasketFixeWithOtpCode(
        @Header("casauthenticationtoken") token: String,
        @Header("otpCode") otpCode: String,
        @Query("operator") operator: String,
        @Query("option") option: String,
        @Query("loginRadius") loginRadius: String,
        @Query("idSiebel") idSiebel: String,
        @Query("partnerId") partnerId: String
    ): Response<Unit>

    /**
     * Mobile customers are identified by the line query in place of loginRadius and idSiebel.
     */
    @GET("service-cart/api/rest/v3/TVI/GP/aro/buildAndCheck?act=ADD_OPTION&environment=MOBILE")
    suspend fun buildAndCheckBasketMobile(
        @Header("casauthenticationtoken") token: String,
        @Query("operator") operator: String,
        @Query("option") option: String,
        @Query("line") line: String,
        @Query("partnerId") partnerId: String
    ): Response<Unit>

    /**
     * Mobile counterpart of the OTP variant; it sends the same otpCode header beside the line
     * query.
     */
    @GET("service-cart/api/rest/v3/TVI/GP/aro/buildAndCheck?act=ADD_OPTION&environment=MOBILE")
    suspend fun buildAndCheckBasketMobileWithOtpCode(
        @Header("casauthenticationtoken") token: String,
        @Header("otpCode") otpCode: String,
        @Query("operator") operator: String,
        @Query("option") option: String,
        @Query("line") line: String,
        @Query("partnerId") partnerId: String
    ): Response<Unit>
}
