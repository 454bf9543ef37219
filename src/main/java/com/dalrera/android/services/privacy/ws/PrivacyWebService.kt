/*
 * Retrofit suspend endpoints for reading and signing privacy terms. Each is keyed by number and
 * canal in the path, carries a fixed platform=smartphones query and sends the token in the
 * casauthenticationtoken header. getPrivacy and getPrivacyString call the same URL: the first lets
 * the converter parse PrivacyConsentConfig, while the second returns the raw body. A null token or
 * parcours leaves out that header or query parameter.
 */
package com.dalrera.android.services.privacy.ws

import okhttp3.ResponseBody
import okhttp3.RequestBody
import privacy.model.PrivacyConsentConfig
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface PrivacyWebService {

    @GET("iscgu/{number}/{canal}?platform=smartphones")
    suspend fun getPrivacy(
        @Header(value = "casauthenticationtoken") casToken: String?,
        @Path("number") number: String,
        @Path("canal") canal: String,
        @Query("parcours") parcours: String?
    ): Response<PrivacyConsentConfig>

    @GET("iscgu/{number}/{canal}?platform=smartphones")
    suspend fun getPrivacyString(
        @Header(value = "casauthenticationtoken") casToken: String?,
        @Path("number") number: String,
        @Path("canal") canal: String,
        @Query("parcours") parcours: String?
    ): Response<ResponseBody>

    @POST("cgusigne/{number}/{canal}?platform=smartphones")
    suspend fun setMultiPrivacy(
        @Header(value = "casauthenticationtoken") casToken: String?,
        @Path("number") number: String,
        @Path("canal") canal: String,
        @Body body: RequestBody
    ): Response<ResponseBody>
}
