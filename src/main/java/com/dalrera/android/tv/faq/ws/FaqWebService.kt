/*
 * Declares a Retrofit endpoint that fetches a FAQ JSON file whose URL path is built from package
 * name, version and consumer.
 */
package com.dalrera.android.tv.faq.ws

import app.faq3.FaqResponseIxreVo
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface FaqWebService {

    @GET("{packageName}/faq/{version}/{consumer}/faq.json")
    suspend fun getFaq(
        @Path("packageName") packageName:String,
        @Path("version") version:String,
        @Path("consumer") consumer:String
    ):Response<FaqResponseIxreVo>
}
