/*
 * Retrofit suspend calls that POST the same request type to the connect and verifyAccess session
 * endpoints. Both return the same response type wrapped in Response, so callers check the HTTP
 * status.
 */
package com.dalrera.android.tv.live.ws.session

import app.model.livesession.LiveSessionRequestIxreVo
import app.model.livesession.LiveSessionResponseIxreVo
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

internal interface AsgardLiveSessionWebService {

    @POST("asgard-session/public/v2/connect")
    suspend fun connectV2(
        @Body request: LiveSessionRequestIxreVo
    ): Response<LiveSessionResponseIxreVo>

    @POST("asgard-session/public/v2/verifyAccess")
    suspend fun verifyAccessV2(
        @Body request: LiveSessionRequestIxreVo
    ): Response<LiveSessionResponseIxreVo>

}
