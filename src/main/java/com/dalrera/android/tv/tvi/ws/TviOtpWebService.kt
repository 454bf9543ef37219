/*
 * Retrofit interface with one suspend GET that checks an id for the TVI act, sending the session
 * token as a header and returning the raw Response.
 */
package com.dalrera.android.tv.tvi.ws

import app.catalog.CheckUrlResponseIxreVo
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

interface TviOtpWebService {

    @GET("services-securite/rest/1.0/checkUrl/{id}?platform=smartphones&typeActe=TVI")
    suspend fun checkUrl(
        @Path("id") id: String,
        @Header("casauthenticationtoken") token: String
    ) : Response<CheckUrlResponseIxreVo>
}
