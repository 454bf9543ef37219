/*
 * Retrofit endpoint that fetches the public radio list through a suspending GET and returns the
 * whole Response wrapper.
 */
package com.dalrera.android.tv.radio.ws

import app.radio.model.RadiosResponseIxreVo
import retrofit2.Response
import retrofit2.http.GET

interface DaltevelRadioWebService {

    @GET("daltevel-service-plan/public/v1/radios")
    suspend fun getRadios(): Response<RadiosResponseIxreVo>

}
