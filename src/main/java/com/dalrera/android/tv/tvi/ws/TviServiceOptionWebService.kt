/*
 * Retrofit interface for the option service, with paired fixed and mobile suspend GETs for the
 * active ARO catalog, a single option, options by EPG channel and options by siCodes. Fixed calls
 * identify the customer with loginRadius plus a nullable idSiebel, and mobile calls with line. The
 * environment and catalogType are set in each path's own query string. Every call carries the
 * session token in a header and an adultContentSupported flag. Each returns the raw Response, so
 * the caller checks the status before reading the body.
 */
package com.dalrera.android.tv.tvi.ws

import app.catalog.GetCatalogResponseIxreVo
import app.catalog.GetChannelOptionsResponseIxreVo
import app.catalog.GetOptionResponseIxreVo
import app.catalog.SiCodesOptionsResponseIxreVo
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

interface TviServiceOptionWebService {

    @GET("service-option/api/rest/v1/catalogs/active?brand=TVI&environment=FIXE&catalogType=ARO")
    suspend fun getCatalogFixe(
        @Header("casauthenticationtoken") token: String,
        @Query("loginRadius") loginRadius: String,
        @Query("idSiebel") idSiebel: String?,
        @Query("operator") operator: String,
        @Query("partnerId") partnerId: String,
        @Query("adultContentSupported") adultContentSupported: Boolean
    ): Response<GetCatalogResponseIxreVo>

    /**
     * Mobile twin of getCatalogFixe, with line in place of loginRadius and idSiebel.
     */
    @GET("service-option/api/rest/v1/catalogs/active?brand=TVI&environment=MOBILE&catalogType=ARO")
    suspend fun getCatalogMobile(
        @Header("casauthenticationtoken") token: String,
        @Query("line") line: String,
        @Query("operator") operator: String,
        @Query("partnerId") partnerId: String,
        @Query("adultContentSupported") adultContentSupported: Boolean
    ): Response<GetCatalogResponseIxreVo>

    @GET("service-option/api/rest/v1/option/{optionId}?brand=TVI&environment=FIXE&catalogType=ARO")
    suspend fun getOptionFixe(
        @Path("optionId") optionId: String,
        @Header("casauthenticationtoken") token: String,
        @Query("loginRadius") loginRadius: String,
        @Query("idSiebel") idSiebel: String?,
        @Query("operator") operator: String,
        @Query("partnerId") partnerId: String,
        @Query("adultContentSupported") adultContentSupported: Boolean
    ): Response<GetOptionResponseIxreVo>

    /**
     * Mobile twin of getOptionFixe, with line in place of loginRadius and idSiebel.
     */
    @GET("service-option/api/rest/v1/option/{optionId}?brand=TVI&environment=MOBILE&catalogType=ARO")
    suspend fun getOptionMobile(
        @Path("optionId") optionId: String,
        @Header("casauthenticationtoken") token: String,
        @Query("line") line: String,
        @Query("operator") operator: String,
        @Query("partnerId") partnerId: String,
        @Query("adultContentSupported") adultContentSupported: Boolean
    ): Response<GetOptionResponseIxreVo>

    /**
     * Shares the v2 options URL with getOptionsBySiCodeFixe; only the epgId query, the partnerId
     * query and the response type tell them apart.
     */
    @GET("service-option/api/rest/v2/options?brand=TVI&environment=FIXE&catalogType=ARO")
    suspend fun getOptionsByChannelFixe(
        @Query("epgId") epgId: String,
        @Header("casauthenticationtoken") token: String,
        @Query("loginRadius") loginRadius: String,
        @Query("idSiebel") idSiebel: String?,
        @Query("operator") operator: String,
        @Query("partnerId") partnerId: String,
        @Query("adultContentSupported") adultContentSupported: Boolean
    ): Response<GetChannelOptionsResponseIxreVo>

    /**
     * Mobile channel lookup; like the fixed one, it filters by the epgId query.
     */
    @GET("service-option/api/rest/v2/options?brand=TVI&environment=MOBILE&catalogType=ARO")
    suspend fun getOptionsByChannelMobile(
        @Query("epgId") epgId: String,
        @Header("casauthenticationtoken") token: String,
        @Query("line") line: String,
        @Query("operator") operator: String,
        @Query("partnerId") partnerId: String,
        @Query("adultContentSupported") adultContentSupported: Boolean
    ): Response<GetChannelOptionsResponseIxreVo>

    /**
     * Unlike the other calls here, the siCode lookups send no partnerId, and the Kotlin parameter
     * siCode is sent under the query name siCodes.
     */
    @GET("service-option/api/rest/v2/options?brand=TVI&environment=FIXE&catalogType=ARO")
    suspend fun getOptionsBySiCodeFixe(
        @Query("siCodes") siCode: String,
        @Header("casauthenticationtoken") token: String,
        @Query("loginRadius") loginRadius: String,
        @Query("idSiebel") idSiebel: String?,
        @Query("operator") operator: String,
        @Query("adultContentSupported") adultContentSupported: Boolean
    ): Response<SiCodesOptionsResponseIxreVo>

    /**
     * Mobile siCode lookup, which also sends no partnerId and keys the customer by line.
     */
    @GET("service-option/api/rest/v2/options?brand=TVI&environment=MOBILE&catalogType=ARO")
    suspend fun getOptionsBySiCodeMobile(
        @Query("siCodes") siCode: String,
        @Header("casauthenticationtoken") token: String,
        @Query("line") line: String,
        @Query("operator") operator: String,
        @Query("adultContentSupported") adultContentSupported: Boolean
    ): Response<SiCodesOptionsResponseIxreVo>
}
