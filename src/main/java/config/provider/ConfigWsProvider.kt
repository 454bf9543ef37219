/*
 * Fetches service configuration through Retrofit. The client, Retrofit instance and service proxy
 * are built lazily, each from the previous one, on first request. Every call goes through
 * configWsSuspendCall, which maps Outcome2 to Outcome and then reports the result to the
 * callback's observer.
 */
package config.provider

import app.access.ServiceError
import app.access2.ConfigResponse
import app.config2.ConfigDataServiceOptions
import app.model.ApiResult
import app.model.Outcome
import app.model.Outcome2
import app.parc.request.AnalyticsHelper.wsSuspendCall
import app.parc.request.RequestReport
import com.dalrera.android.tv.config.ws.ConfigWebService
import okhttp3.OkHttpClient
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import privacy.repository.ServiceLineSource
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Fournisseur des web services de configuration
 */
class ConfigWsProvider(config: ConfigDataServiceOptions, private val callback: ServiceLineSource) {

    /**
     * Uses the callback's client built with withCache = false; newBuilder().build() yields a
     * separate OkHttpClient with the same settings.
     */
    private val httpClient: OkHttpClient by lazy {
        callback
            .getHttpClient(withCache = false)
            .newBuilder().build()
    }

    private val retrofitInstance: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(config.baseUrl)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    private val configWebService: ConfigWebService by lazy {
        retrofitInstance.create(ConfigWebService::class.java)
    }

    suspend fun getServiceConfig(): Outcome<ConfigResponse, ApiResult<ServiceError>> {
        val report = RequestReport("cdn_services_tv_config_v1")
        return configWsSuspendCall(report) { configWebService.getServiceConfig() }
    }

    /**
     * Exécute l'appel, convertit la réponse (corps vide = erreur) et transmet le résultat avec le rapport
     */
    private suspend fun <T> configWsSuspendCall(
        report: RequestReport,
        call: suspend () -> Response<T>,
    ): Outcome<T, ApiResult<ServiceError>> {
        // wsSuspendCall runs the call with the report. A PartialOutcome counts as a failure, and
        // only its error is kept.
        return when (val r = wsSuspendCall(call, report)) {
            is Outcome2.Success -> {
                // If the Response body is null (for example, a 204 reply), the result is a Failure
                // with EMPTY_BODY, not a Success.
                r.result.body()?.let { Outcome.Success(it) } ?: Outcome.Failure(ApiResult.WsError(ServiceError.EMPTY_BODY))
            }
            is Outcome2.PartialOutcome -> Outcome.Failure(r.error)
            is Outcome2.Failure -> Outcome.Failure(r.error)
        }.also {
            // Runs after mapping for every branch, so the observer gets the final outcome,
            // including EMPTY_BODY.
            callback.reportObserver.onReportResult(report, it)
        }
    }

    companion object {
        private val log: Logger = LoggerFactory.getLogger(ConfigWsProvider::class.java)
    }

}
