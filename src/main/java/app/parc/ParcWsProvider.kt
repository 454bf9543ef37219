/*
 * Fetches the parc record for a line from a web service and turns every response into an Outcome
 * whose failures are ApiResult<TviError>. The HTTP client, the Retrofit instance and the service
 * proxy are lazy and chained, so none is built until the first request touches the proxy. getParc
 * picks the endpoint from the Identity2 subtype and maps the operator to a line code. It then
 * passes the request to tviServiceParcWsSuspendCall, which checks the session token, runs the call
 * through wsSuspendCall and reports the result to the repository's observer.
 */
package app.parc

import app.analytics.EventLogger
import app.catalog.ParcResponseIxreVo
import app.catalog.TviParcErrorIxreVo
import app.model.ApiResult
import app.model.Outcome
import app.model.Outcome2
import app.parc.callback.SessionRepository
import app.parc.config.TviDataServiceConfig
import app.parc.error.TviError
import app.parc.line.Identity2
import app.parc.request.RequestReport
import app.parc.request.AnalyticsHelper.wsSuspendCall
import com.dalrera.android.tv.tvi.ws.TviServiceParcWebService
import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ParcWsProvider(private val config: TviDataServiceConfig, private val callback: SessionRepository) {


    companion object {
        private val logger: Logger = LoggerFactory.getLogger(ParcWsProvider::class.java)

        /**
         * The mapping collapses several operators into two codes. For example, "RED" gives "SFR"
         * and "CORIOLIS" gives "SRR-MB". Any other operator gives an empty string, and that empty
         * string is still sent as the line code.
         */
        private fun mapLineCode(tviLine: Identity2): String {
            return when (tviLine.operator) {
                "SFR" -> "SFR"
                "RED" -> "SFR"
                "SRR" -> "SRR-MB"
                "EIT" -> "SRR-MB"
                "CORD" -> "SRR-MB"
                "CORIOLIS" -> "SRR-MB"
                else -> ""
            }
        }
    }

    /* OkHttpClient */
    private val okHttpClient: OkHttpClient by lazy {
        // newBuilder().build() makes a separate client that starts from the repository client's
        // settings. It is created once, on first use.
        callback.getHttpClient(false).newBuilder().build()
    }

    private val retrofitInstance: Retrofit by lazy {
        // Retrofit.Builder.baseUrl rejects a URL whose path does not end in "/". A bad
        // config.endpointTvi therefore fails on first access of this lazy value, not at
        // construction.
        Retrofit.Builder().baseUrl(config.endpointTvi).client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    private val tviServiceParcWebService: TviServiceParcWebService by lazy {
        retrofitInstance.create(TviServiceParcWebService::class.java)
    }

    /**
     * The request is passed as a suspend lambda, so it runs only if the token check passes. T is
     * the body type that becomes the Success value.
     */
    private suspend fun <T : Any> tviServiceParcWsSuspendCall(
        report: RequestReport,
        call: suspend () -> (retrofit2.Response<T>)
    ): Outcome<T, ApiResult<TviError>> {
        // A missing or blank token aborts before any request. A valid session without a token logs
        // "abort_empty_token", otherwise "abort_not_authenticated". This path skips
        // onReportResult.
        val sessionToken = this.callback.getSessionToken()
        if (sessionToken.isNullOrBlank()) {
            val reason =
                if (this.callback.isSessionValid()) "abort_empty_token" else "abort_not_authenticated"
            EventLogger.logEvent(this.callback.reportObserver, reason, report.serviceName)
            return Outcome.Failure(ApiResult.AppError(TviError.MessageError(reason)))
        }

        // wsSuspendCall receives the report and returns one of three Outcome2 cases. Each case is
        // mapped below to a single Outcome.
        val wsResult = wsSuspendCall(call, report)
        val result = when (wsResult) {
            is Outcome2.Success -> {
                // A response counted as successful can still have a null body, and that case
                // becomes an "empty_body" application error.
                val body = wsResult.result.body()
                if (body == null)
                    Outcome.Failure(ApiResult.AppError(TviError.MessageError("empty_body")))
                else
                    Outcome.Success(body)
            }

            is Outcome2.PartialOutcome -> {
                /* Try to catch an error */
                val body = wsResult.result.errorBody()
                // With no error body there is nothing to parse, so the error that wsSuspendCall
                // built is returned unchanged.
                if (body == null) {
                    // application error
                    Outcome.Failure(wsResult.error)
                } else {
                    // If the error body cannot be parsed as TviParcErrorIxreVo, the transport
                    // error is kept rather than thrown.
                    try {
                        // service error
                        val error: TviParcErrorIxreVo = Gson().fromJson(
                            body.charStream(),
                            TviParcErrorIxreVo::class.java
                        )
                        @Suppress("USELESS_IS_CHECK")
                        when {
                            // Only a parsed errorCode is promoted to a WsError, with a null
                            // message replaced by "". A body that parses but has no code falls
                            // back to the transport error.
                            error.errorCode != null -> Outcome.Failure(
                                ApiResult.WsError(
                                    TviError.UserMessageError(error.errorCode, error.message ?: "")
                                )
                            )

                            else -> Outcome.Failure(wsResult.error)
                        }
                    } catch (_: Exception) {
                        // http error
                        Outcome.Failure(wsResult.error)
                    }
                }
            }

            is Outcome2.Failure -> Outcome.Failure(wsResult.error)
        }
        // Only requests that actually ran reach onReportResult, whether they succeeded or failed.
        this.callback.reportObserver.onReportResult(report, result)
        // The result is returned after the observer has seen it.
        return result
    }

    /**
     * Interrogation du webservice parc
     */
    suspend fun getParc(tviLine: Identity2): Outcome<ParcResponseIxreVo, ApiResult<TviError>> {
        // A null token becomes "" here, but the wrapper aborts on a blank token before the lambda
        // runs, so this value is never sent empty.
        val sessionToken = this.callback.getSessionToken() ?: ""

        val lineCode: String = mapLineCode(tviLine)

        // One report name covers both the landline and the mobile request.
        val report = RequestReport("device_api_service_parc_get_parc_v2")
        // Landlines send loginRadius and siebelId, and mobiles send msisdn. Both also send the
        // token, the mapped line code and config.partnerId.
        return when (tviLine) {
            is Identity2.LandlineIdentity -> {
                tviServiceParcWsSuspendCall(report = report) {
                    tviServiceParcWebService.getParcFixe(
                        sessionToken,
                        tviLine.loginRadius,
                        tviLine.siebelId,
                        lineCode,
                        this.config.partnerId
                    )
                }
            }

            is Identity2.MobileIdentity -> {
                tviServiceParcWsSuspendCall(report = report) {
                    tviServiceParcWebService.getParcMobile(
                        sessionToken,
                        tviLine.msisdn,
                        lineCode,
                        this.config.partnerId
                    )
                }
            }
        }
    }
}
