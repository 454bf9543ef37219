/*
 * Fetches the radio list from a web service and turns Retrofit responses into Outcome values. The
 * OkHttp client, the Retrofit instance and the service proxy are all lazy, so they are built on
 * the first getRadios call. The client comes from the callback, with a user-agent interceptor
 * added. radioWsSuspendCall runs each call through wsSuspendCall and maps success, partial and
 * failure results to Outcome. It then hands the result to the callback's report observer before
 * returning it.
 */
package daltevel.radio.ws

import app.error2.AppError
import app.error2.AppError.DetailedError
import app.error2.AppError.MessageError
import app.model.ApiResult
import app.model.Outcome
import app.model.Outcome2
import app.parc.request.RequestReport
import app.parc.request.AnalyticsHelper.wsSuspendCall
import app.radio.data.RadioSourceProvider
import app.radio.model.ErrorIxreVo
import app.radio.model.RadiosResponseIxreVo
import com.dalrera.android.tv.radio.ws.DaltevelRadioWebService
import com.google.gson.Gson
import app.network.UserAgentInterceptor
import okhttp3.OkHttpClient
import org.slf4j.LoggerFactory
import radio.data.daltevel.DaltevelRadioDataServiceConfig
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DaltevelRadiosWsProvider(
    config: DaltevelRadioDataServiceConfig,
    private val callback: RadioSourceProvider) {

    companion object {
        private val logger = LoggerFactory.getLogger(DaltevelRadiosWsProvider::class.java)
    }

    /**
     * An endpoint containing both "fut" and "-stb" gives "daltevelfut_stb", so getRadios reports
     * as "daltevelfut_stb_radios_v1". An endpoint containing neither gives just "daltevel".
     */
    private val baseName = "daltevel" + (if (config.endpointDaltevel.contains("fut")) "fut" else "") + (if (config.endpointDaltevel.contains("-stb")) "_stb" else "")

    /**
     * This uses httpClient, which is declared below. Because both are lazy, declaration order does
     * not matter: the client is created when Retrofit is first built.
     */
    private val retrofitInstance by lazy {
        Retrofit.Builder()
            .baseUrl(config.endpointDaltevel)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Built from the client returned by callback.getHttpClient(false), with this provider's user
     * agent interceptor added.
     */
    private val httpClient: OkHttpClient by lazy {
        callback.getHttpClient(false)
            .newBuilder()
            .addInterceptor(UserAgentInterceptor(config.wsUserAgent))
            .build()
    }

    private val daltevelRadioWebService by lazy {
        retrofitInstance.create(DaltevelRadioWebService::class.java)
    }

    suspend fun getRadios(): Outcome<RadiosResponseIxreVo, ApiResult<AppError>> {
        return radioWsSuspendCall(RequestReport("${baseName}_radios_v1")) { daltevelRadioWebService.getRadios() }
    }

    private suspend fun <T : Any> radioWsSuspendCall(report: RequestReport, call: suspend () -> Response<T>): Outcome<T, ApiResult<AppError>> {
        return when (val outcome = wsSuspendCall(call = call, report = report)) {
            is Outcome2.Success -> {
                // A successful response with a null body becomes a failure with the message
                // "empty_body", so a Success always carries a non-null T.
                outcome.result.body()?.let { body ->
                    Outcome.Success(body)
                } ?: run {
                    Outcome.Failure(ApiResult.AppError(MessageError("empty_body")))
                }
            }
            is Outcome2.PartialOutcome -> {
                // For a partial outcome, the error body is parsed as ErrorIxreVo JSON, and missing
                // optional fields become empty strings.
                outcome.result.errorBody()?.let {
                    try {
                        val internalError = Gson().fromJson(it.charStream(), ErrorIxreVo::class.java)
                        Outcome.Failure(ApiResult.WsError(DetailedError(internalError.internalCode, internalError.userMessage ?: "", internalError.userCode ?: "", internalError.appExceptionId ?: "")))
                    } catch (e: Exception) {
                        // Unparseable error JSON falls back to the generic error from
                        // wsSuspendCall, as does a missing error body.
                        Outcome.Failure(outcome.error)
                    }
                } ?: run {
                    Outcome.Failure(outcome.error)
                }
            }
            is Outcome2.Failure -> Outcome.Failure(outcome.error)
        }.let {
            // Every branch, failures included, reaches this point. The outcome is returned
            // unchanged even when there is no observer.
            callback.getReportObserver()?.onReportResult(report, it)
            it
        }
    }
}
