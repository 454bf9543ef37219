/*
 * Retrofit declarations for account password and login calls: changing and resetting a password,
 * fetching password rules and the media for a login, and verifying a login. Every call is a
 * suspend function returning a Response, so HTTP errors surface as status codes rather than
 * exceptions. Every call carries the idAppelant query parameter.
 */
package com.dalrera.android.services.authent.ws.asc

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface AscWebService {

    companion object {
        private const val BASIC_AUTH = "Authorization"
        private const val HEADER_CAS = "casauthenticationtoken"
    }

    /**
     * This path and the rules path below have no leading slash, so they resolve under the base
     * URL's path. The three calls that start with '/' resolve from the host root instead.
     */
    @PUT("securite-compte-mid/mot-de-passe/smartphones/2.0/modification")
    suspend fun changePassword(
            @Header(HEADER_CAS) casToken: String,
            @Body request: ChangePasswordRequest,
            @Query("idAppelant") apiConsumer: String
    ): Response<Unit>

    @GET("securite-compte-mid/mot-de-passe/web/2.0/regles")
    suspend fun getPasswordRules(
            @Header(BASIC_AUTH) basicAuth: String,
            @Header(HEADER_CAS) casToken: String,
            @Query("idAppelant") apiConsumer: String
    ): Response<PasswordRulesResponseIxreVo>

    /**
     * Nullable header and query values are left out of the request when they are null.
     */
    @GET("/securite-compte-mid/mot-de-passe/smartphones/2.0/medias/{login}")
    suspend fun passwordMedia(
            @Header(BASIC_AUTH) basicAuth: String?,
            @Path("login") login: String,
            @Query("idAppelant") apiConsumer: String?
    ): Response<AscPasswordMediaResponseIxreVo>

    @PUT("/securite-compte-mid/mot-de-passe/smartphones/2.0/reinitialisation")
    suspend fun reinitPassword(
            @Header(BASIC_AUTH) basicAuth: String?,
            @Query("idAppelant") apiConsumer: String?,
            @Body reinitPasswordRequest: ReinitPasswordRequest
    ): Response<Unit>

    @GET("/securite-compte-mid/login/smartphones/2.0/verification/{login}")
    suspend fun verifyLogin(
            @Header(BASIC_AUTH) basicAuth: String?,
            @Path("login") login: String,
            @Query("idAppelant") apiConsumer: String?
    ): Response<Unit>
}
