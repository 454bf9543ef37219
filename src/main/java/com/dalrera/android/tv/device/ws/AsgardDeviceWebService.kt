/*
 * Declares Retrofit calls to list devices for a token and to delete a device. Both suspend and
 * return the raw Response, so callers read the HTTP status themselves.
 */
package com.dalrera.android.tv.device.ws

import app.model.asgard.AsgardDeleteDeviceRequestIxreVo
import app.model.asgard.AsgardDeviceIxreVo
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface AsgardDeviceWebService {

    @GET(value = "asgard-domain/public/listDevice")
    suspend fun getDevices(@Query(value = "token") token: String): Response<List<AsgardDeviceIxreVo>>

    @POST(value = "asgard-domain/public/deleteDevice")
    suspend fun deleteDevice(@Body request: AsgardDeleteDeviceRequestIxreVo): Response<Any>
}
