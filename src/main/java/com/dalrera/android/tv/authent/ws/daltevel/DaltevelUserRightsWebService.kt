package com.dalrera.android.tv.authent.ws.daltevel

import app.rights.UserRightsIxreVo
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.QueryMap

/**
 * Daltevel user rights web service
 */
internal interface DaltevelUserRightsWebService {

    /**
     * User rights v4
     */
    @GET("daltevel-service-plan/public/users/v4/rights")
    suspend fun userRightsV4(@QueryMap tokenOptions: Map<String, String>, @Header("Mobile-MCCMNC") mccmnc: String?): Response<UserRightsIxreVo>
}
