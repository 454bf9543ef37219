package com.dalrera.android.tv.config.ws

import app.access2.ConfigResponse
import retrofit2.Response
import retrofit2.http.GET

/**
 * Web service responsible for retrieving configuration of the application
 */
interface ConfigWebService {

    /**
     * Relative path, resolved against the base URL of the Retrofit instance.
     */
    @GET("v1/config.json")
    suspend fun getServiceConfig(): Response<ConfigResponse>
}
