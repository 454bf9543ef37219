package com.dalrera.android.services.core.remote.api

import com.dalrera.android.services.core.internal.data.init.InitAppRequest
import com.dalrera.android.services.core.internal.data.init.InitAppResponse
import com.dalrera.android.services.core.internal.data.report.ReportUsageRequest
import com.dalrera.android.services.core.internal.data.report.ReportUsageResponse
import com.dalrera.android.services.core.internal.data.update.UpdateAppRequest
import com.dalrera.android.services.core.internal.data.update.UpdateAppResponse
import com.dalrera.android.services.core.ws.model.RTReportUsageIxreVo
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The usage service: start of the application, update of its identities and push settings,
 * usage reports, and realtime usage tags. Each call carries the Basic authorization of the
 * signed-in account.
 */
internal interface SunService {

    @POST("initapp/v1")
    fun fetchInitApp(@Header("Authorization") token: String, @Body request: InitAppRequest): Call<InitAppResponse>

    @POST("updateapp/v1")
    fun fetchUpdateApp(@Header("Authorization") token: String, @Body request: UpdateAppRequest): Call<UpdateAppResponse>

    @POST("reportusage/v1")
    fun fetchReportUsage(@Header("Authorization") token: String, @Body request: ReportUsageRequest): Call<ReportUsageResponse>

    /**
     * Realtime tags of one device.
     */
    @POST("rtreportusage/v1/{os}/{appId}/{deviceId}")
    suspend fun rtReportUsage(
        @Header("Authorization") token: String,
        @Path("os") os: String,
        @Path("appId") applicationId: String,
        @Path("deviceId") deviceId: String?,
        @Body model: RTReportUsageIxreVo
    ): Response<ReportUsageResponse>
}
