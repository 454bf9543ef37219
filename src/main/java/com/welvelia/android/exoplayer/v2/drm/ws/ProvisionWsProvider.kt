/*
 * Downloads a DRM provisioning file by POSTing to a caller-given URL and returns its bytes or a
 * typed failure. The Retrofit client and service are built lazily on the first request and reused
 * afterwards. Each call is wrapped in an analytics report named from the URL path. The mapped
 * outcome is passed to the optional observer before being returned.
 */
package com.welvelia.android.exoplayer.v2.drm.ws

import android.net.Uri
import androidx.annotation.WorkerThread
import config.api.ReportObserver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.model.ApiResult
import app.model.Outcome
import app.model.Outcome2
import okhttp3.OkHttpClient
import org.slf4j.LoggerFactory
import app.parc.request.RequestReport
import app.parc.request.AnalyticsHelper.wsSuspendCall
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.InputStream

internal class ProvisionWsProvider(private val eventRepository: ReportObserver?) {

    companion object {

        private val LOG = LoggerFactory.getLogger(ProvisionWsProvider::class.java)
    }

    /**
     * Build the service name used for analytics
     * @param uri String Url
     * @return String Service Name
     */
    private fun buildServiceName(uri: String): String {
        val parsedUri = Uri.parse(uri)
        val segments = parsedUri.pathSegments
        return when {
            // Joins the first two path segments: "/a/b/c" gives "a_b", "/a" gives "a", and a URL
            // with no path gives "provision".
            segments.size >= 2 -> segments[0] + "_" + segments[1]
            segments.size >= 1 -> segments[0]
            else -> "provision"
        }
    }

    //
    // Web Service Provider
    //

    private val provisionWebServiceLazy = lazy { lazyRetrofit().create(ProvisionWebService::class.java) }
    private fun lazyProvisionWebService() = provisionWebServiceLazy.value

    private val retrofitLazy = lazy {
        val okHttpClient = OkHttpClient.Builder()
            .build()

        Retrofit.Builder()
            .baseUrl("http://localhost/") // Never used
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()
    }
    private fun lazyRetrofit() = retrofitLazy.value

    /**
     * Request a provisioning file
     * @param url String Provisioning API url
     * @return Outcome<ByteArray, ApiResult<Unit>> Binary Provisionning File
     */
    @WorkerThread
    suspend fun provisionDrm(url: String): Outcome<ByteArray, ApiResult<Unit>> {
        // Runs on the IO dispatcher so the network call and the blocking readBytes stay off the
        // caller's thread.
        return withContext (Dispatchers.IO) {
            val wsAnalyticReport = RequestReport("googleapis_${buildServiceName(url)}")
            val wsResult = wsSuspendCall({ lazyProvisionWebService().provisionRequest(url) }, wsAnalyticReport)
            val wsOutcome = when (wsResult) {
                is Outcome2.Success -> {
                    val bais: InputStream? = wsResult.result.body()?.byteStream()
                    // use closes the stream after reading; a null body yields null, which becomes
                    // a WsError failure.
                    val bis: ByteArray? = bais?.use { it.readBytes() }
                    bis?.let { Outcome.Success<ByteArray>(it) } ?: Outcome.Failure(ApiResult.WsError(Unit))
                }
                is Outcome2.PartialOutcome -> Outcome.Failure(ApiResult.HttpError(wsResult.result.code()))
                is Outcome2.Failure -> Outcome.Failure(wsResult.error)
            }
            // The report is sent only when an observer was supplied, and only after the outcome is
            // mapped.
            eventRepository?.onReportResult(wsAnalyticReport, wsOutcome)
            wsOutcome
        }
    }
}
