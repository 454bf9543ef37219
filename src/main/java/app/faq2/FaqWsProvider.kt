/*
 * Fetches the FAQ from a Retrofit web service and turns each HTTP outcome into an Outcome,
 * reporting every call. The OkHttpClient, Retrofit and FaqWebService are built lazily in a chain:
 * the service proxy needs Retrofit, which needs a client derived from the ServiceFactory's one.
 * getFaq passes the config's package name, version and consumer value to the service.
 * wsSuspendCall maps the analytics-wrapped response and then hands it to the report observer.
 */
package app.faq2

import app.faq.ServiceFactory
import app.faq3.FaqResponseIxreVo
import app.model.ApiResult
import privacy.model.ServiceError.DefaultError
import app.model.Outcome
import app.model.Outcome2
import app.parc.request.AnalyticsHelper
import app.parc.request.RequestReport
import com.dalrera.android.tv.faq.ws.FaqWebService
import faq.dataservice.FaqDataServiceConfig
import okhttp3.OkHttpClient
import org.slf4j.LoggerFactory
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal class FaqWsProvider(
    private val config: FaqDataServiceConfig,
    private val callback: ServiceFactory,
    /** The FAQ service's base URL, from the app's base-URL setting. */
    private val baseUrl: String
) {

    /**
     * Built on first use. newBuilder().build() gives this provider a separate OkHttpClient
     * instance derived from the one getHttpClient(false) returns.
     */
    private val faqClientLazy: Lazy<OkHttpClient> = lazy {
        callback
            .getHttpClient(false)
            .newBuilder()
            .build()
    }

    /**
     * Retrofit checks baseUrl here, so a malformed baseUrl fails on the first getFaq call rather
     * than when the provider is constructed.
     */
    private val retrofitLazy: Lazy<Retrofit> = lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(resolveOkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    private val faqWebServiceLazy: Lazy<FaqWebService> = lazy {
        resolveRetrofit().create(FaqWebService::class.java)
    }

    suspend fun getFaq(): Outcome<FaqResponseIxreVo, ApiResult<DefaultError>> {
        val report = RequestReport("cdn_faq")
        return wsSuspendCall(report) {
            resolveFaqWebService().getFaq(
                config.packageName,
                config.version,
                config.consumer.value
            )
        }
    }

    private suspend fun <T : Any> wsSuspendCall(
        report: RequestReport,
        call: suspend () -> Response<T>
    ): Outcome<T, ApiResult<DefaultError>> {
        // PartialOutcome and Failure both become Failure, with their error passed on unchanged.
        // Only Success can yield a body.
        val result = when (val outcome = AnalyticsHelper.wsSuspendCall(call, report)) {
            is Outcome2.Success -> {
                // a successful response without body is reported as an error
                val body = outcome.result.body()
                if (body != null) Outcome.Success(body)
                else Outcome.Failure(ApiResult.WsError(DefaultError("")))
            }
            is Outcome2.PartialOutcome -> {
                Outcome.Failure<ApiResult<DefaultError>>(outcome.error)
            }
            is Outcome2.Failure -> {
                Outcome.Failure<ApiResult<DefaultError>>(outcome.error)
            }
        }

        // This runs after mapping, so the observer sees the same result the caller gets, including
        // the failure for a missing body. With no observer, the result is simply returned.
        callback.getReportObserver()?.onReportResult(report, result)
        return result
    }

    private fun resolveFaqWebService(): FaqWebService {
        return faqWebServiceLazy.value
    }

    private fun resolveOkHttpClient(): OkHttpClient {
        return faqClientLazy.value
    }

    private fun resolveRetrofit(): Retrofit {
        return retrofitLazy.value
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(FaqWsProvider::class.java)
    }
}
