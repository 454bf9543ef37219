package app.parc

import app.analytics.EventLogger
import app.catalog.TviErrorResponseIxreVo
import app.catalog.TviErrorIxreVo
import app.catalog.TviHttp401ErrorIxreVo
import app.model.ApiResult
import app.model.Outcome
import app.model.Outcome2
import app.parc.callback.SessionRepository
import app.parc.config.TviDataServiceConfig
import app.parc.error.TviError
import app.parc.line.Identity2
import app.parc.request.AnalyticsHelper
import app.parc.request.RequestReport
import com.dalrera.android.tv.tvi.ws.TviServiceCartWebService
import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds and checks option baskets through the TVI service cart web service.
 */
class TviServiceCartWsProvider(
    private val config: TviDataServiceConfig,
    private val callback: SessionRepository
) {

    companion object {

        private val LOG: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(TviServiceCartWsProvider::class.java)

        /** Maps the line operator to the operator code expected by the cart service. */
        private fun routeFor(tviLine: Identity2): String {
            // Operators not listed fall through to an empty string, which is still sent as the
            // operator argument; for example "CORD" gives "SRRMB" and "RED" gives "SFR".
            return when (tviLine.operator) {
                "SRR",
                "CORIOLIS",
                "EIT",
                "CORD" -> "SRRMB"
                "SFR",
                "RED" -> "SFR"
                else -> ""
            }
        }
    }

    /**
     * Because the delegate is lazy, it can read the client declared below it, and the first access
     * to the web service builds the client and then this Retrofit instance.
     */
    private val retrofitInstance: Retrofit by lazy {
        Retrofit
            .Builder()
            .baseUrl(config.endpointTvi)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    private val client: OkHttpClient by lazy {
        // newBuilder().build() makes a separate OkHttpClient that starts from the configuration of
        // the client returned by the session repository.
        val baseClient = callback.getHttpClient(false)
        baseClient.newBuilder().build()
    }

    /**
     * Created on first use from the Retrofit instance, so config.endpointTvi and the HTTP client
     * are read only once for the life of this provider.
     */
    private val tviServiceCartWebService: TviServiceCartWebService by lazy { retrofitInstance.create(TviServiceCartWebService::class.java) }

    /**
     * Picks one of four endpoints by line type (landline or mobile) and by whether an OTP code is
     * given. Every call goes through tviServiceCartWsSuspendCall, which checks the token and maps
     * the response.
     */
    suspend fun subscribeOption(
        tviLine: Identity2,
        metaOptionId: String,
        otpCode: String?
    ): Outcome<Unit, ApiResult<TviError>> {

        // The helper uses the service name in this report both for the abort event and for the
        // result sent to the report observer.
        val requestReport = RequestReport("device_api_service_cart_build_and_check_v3")

        // The empty fallback only fills the argument captured by the lambdas; the helper reads the
        // token again and returns before invoking the lambda when that read is null or blank.
        val sessionToken = callback.getSessionToken() ?: ""
        return when (tviLine) {
            is Identity2.LandlineIdentity -> {
                // A landline without a Siebel id fails here, before the helper runs, so this
                // failure produces neither an abort event nor a call to onReportResult.
                val siebelId: String = tviLine.siebelId ?: return Outcome.Failure(
                    ApiResult.WsError(
                        TviError.MessageError("SiebelId is null")
                    )
                )

                // A non-null OTP code, even an empty one, selects the WithOtpCode endpoint.
                if (otpCode != null) {
                    tviServiceCartWsSuspendCall(requestReport) {
                        tviServiceCartWebService.buildAndCheckBasketFixeWithOtpCode(
                            token = sessionToken,
                            otpCode = otpCode,
                            operator = routeFor(tviLine),
                            option = metaOptionId,
                            loginRadius = tviLine.loginRadius,
                            idSiebel = siebelId,
                            partnerId = config.partnerId
                        )
                    }
                } else {
                    tviServiceCartWsSuspendCall(requestReport) {
                        tviServiceCartWebService.buildAndCheckBasketFixe(
                            token = sessionToken,
                            operator = routeFor(tviLine),
                            option = metaOptionId,
                            loginRadius = tviLine.loginRadius,
                            idSiebel = siebelId,
                            partnerId = config.partnerId
                        )
                    }
                }
            }
            is Identity2.MobileIdentity -> {
                // Mobile lines send the msisdn as the line instead of loginRadius and the Siebel
                // id, and they have no precondition that can fail early.
                if (otpCode != null) {
                    tviServiceCartWsSuspendCall(requestReport) {
                        tviServiceCartWebService.buildAndCheckBasketMobileWithOtpCode(
                            token = sessionToken,
                            otpCode = otpCode,
                            operator = routeFor(tviLine),
                            option = metaOptionId,
                            line = tviLine.msisdn,
                            partnerId = config.partnerId
                        )
                    }
                } else {
                    tviServiceCartWsSuspendCall(requestReport) {
                        tviServiceCartWebService.buildAndCheckBasketMobile(
                            token = sessionToken,
                            operator = routeFor(tviLine),
                            option = metaOptionId,
                            line = tviLine.msisdn,
                            partnerId = config.partnerId
                        )
                    }
                }
            }
        }
    }

    /**
     * Runs the call when a session token is available and maps the response,
     * including the service's error bodies, to an [Outcome].
     */
    private suspend fun <T : Any> tviServiceCartWsSuspendCall(
        report: RequestReport,
        call: suspend () -> Response<T>
    ): Outcome<T, ApiResult<TviError>> {
        val sessionToken = callback.getSessionToken()

        // isBlank also rejects a token made only of whitespace.
        if (sessionToken == null || sessionToken.isBlank()) {
            // The abort reason depends on the session state: a valid session with no usable token
            // gives abort_empty_token, and otherwise the user is treated as not authenticated.
            val s = if (callback.isSessionValid()) {
                "abort_empty_token"
            } else {
                "abort_not_authenticated"
            }
            EventLogger.logEvent(callback.reportObserver, s, report.serviceName)
            // This abort returns before onReportResult, so a missing token is logged as an event but
            // never reported to the request monitor.
            return Outcome.Failure(ApiResult.AppError(TviError.MessageError(s)))
        }

        // AnalyticsHelper.wsSuspendCall returns one of three cases. Success carries the Response.
        // PartialOutcome carries both the Response and a fallback error in it.error. Failure
        // carries only the error. Every branch below falls back to it.error when nothing more
        // specific can be read.
        val outcome: Outcome<T, ApiResult<TviError>> =
            AnalyticsHelper.wsSuspendCall(call, report).let {
                when (it) {
                    is Outcome2.Success -> {
                        // Retrofit returns a null body for a success without content, such as a
                        // 204, and that case maps to an empty_body AppError instead of a success.
                        val body = it.result.body()
                        if (body != null) {
                            Outcome.Success(body)
                        } else {
                            Outcome.Failure(
                                ApiResult.AppError(
                                    TviError.MessageError(
                                        "empty_body"
                                    )
                                )
                            )
                        }
                    }
                    is Outcome2.PartialOutcome -> {
                        // A 401 error body has a different shape, with a single error field, so it
                        // is parsed with its own class and never as the errors list below.
                        if (it.result.code() == 401) {

                            val jsonError = it.result.errorBody()
                            if (jsonError != null) {
                                try {
                                    // The error body stream is read once in each branch, and any
                                    // exception thrown while parsing or inspecting it leads to the
                                    // fallback in the catch.
                                    val error = Gson().fromJson(
                                        jsonError.charStream(),
                                        TviHttp401ErrorIxreVo::class.java
                                    )

                                    // The comparison ignores case, so "api_front: INVALID OTP
                                    // CODE" also maps to InvalidOtpCodeError; any other 401
                                    // message keeps the fallback error.
                                    if (error.error.equals(
                                            "API_FRONT: invalid otp code",
                                            true
                                        )
                                    ) {
                                        Outcome.Failure(ApiResult.WsError(TviError.InvalidOtpCodeError))
                                    } else {
                                        Outcome.Failure(it.error)
                                    }
                                } catch (error: Exception) {
                                    Outcome.Failure(it.error)
                                }
                            } else {
                                Outcome.Failure(it.error)
                            }

                        } else {
                            val jsonError = it.result.errorBody()
                            if (jsonError != null) {
                                try {
                                    val error = Gson().fromJson(
                                        jsonError.charStream(),
                                        TviErrorResponseIxreVo::class.java
                                    )

                                    // Only the first entry is used. For example, errors
                                    // [{errorCode E1, message null}, {errorCode E2, …}] becomes
                                    // UserMessageError(E1, ""), while an empty list keeps the
                                    // fallback error.
                                    if (error.errors.isNotEmpty()) {
                                        val firstError: TviErrorIxreVo =
                                            error.errors[0]

                                        val ndaErrorTrade = TviError.UserMessageError(
                                            firstError.errorCode,
                                            firstError.message ?: ""
                                        )

                                        Outcome.Failure(
                                            ApiResult.WsError(
                                                ndaErrorTrade
                                            )
                                        )
                                    } else {
                                        Outcome.Failure(it.error)
                                    }

                                } catch (error: Exception) {
                                    Outcome.Failure(it.error)
                                }
                            } else {
                                Outcome.Failure(it.error)
                            }
                        }
                    }
                    is Outcome2.Failure -> {
                        Outcome.Failure(it.error)
                    }
                }
            }
        // Every path past the token check reaches this line, including empty_body and parsed
        // service errors, so the observer sees the mapped outcome rather than the raw response.
        callback.reportObserver.onReportResult(report, outcome)

        return outcome
    }
}
