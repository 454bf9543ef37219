/*
 * Sends the OTP service's check-URL request for a line identity and returns the response body or a
 * typed error. checkUrl picks the identifier from the identity type and runs the request through
 * tviOtpWsSuspendCall, which guards on the session token, delegates the call to AnalyticsHelper,
 * folds its three-way result into a two-way Outcome and reports it. SessionRepository supplies the
 * HTTP client, token, session state and report observer.
 */
package app.parc

import app.analytics.EventLogger
import app.catalog.CheckUrlResponseIxreVo
import app.model.ApiResult
import app.model.Outcome
import app.model.Outcome2
import app.parc.callback.SessionRepository
import app.parc.config.TviDataServiceConfig
import app.parc.error.TviError
import app.parc.line.Identity2
import app.parc.request.AnalyticsHelper
import app.parc.request.RequestReport
import com.dalrera.android.tv.tvi.ws.TviOtpWebService
import okhttp3.OkHttpClient
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal class TviOtpWsProvider(
        private val config: TviDataServiceConfig,
        private val callback: SessionRepository
) {

    /**
     * Built once on first request from getHttpClient(false), then reused for this provider's
     * lifetime, as is the Retrofit chain below.
     */
    private val client: OkHttpClient by lazy {
        callback.getHttpClient(false).newBuilder().build()
    }

    /**
     * Retrofit rejects a base URL whose path does not end in '/', so endPointTviOtp must keep that
     * form or the first request fails here.
     */
    private val retrofitInstance: Retrofit by lazy {
        Retrofit.Builder()
                .baseUrl(config.endPointTviOtp)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }

    private val tviOtpWebService: TviOtpWebService by lazy { retrofitInstance.create(TviOtpWebService::class.java) }

    private suspend fun <T : Any> tviOtpWsSuspendCall(report: RequestReport, call: suspend () -> Response<T>): Outcome<T, ApiResult<TviError>> {
        // Aborted calls return here and skip onReportResult, so they are recorded only through
        // EventLogger.
        val outcome = if (callback.getSessionToken().isNullOrBlank()) {
            // Without a session token the request is aborted and the reason is logged
            val abortKey = if (callback.isSessionValid()) "abort_empty_token" else "abort_not_authenticated"
            EventLogger.logEvent(
                    callback.reportObserver,
                    abortKey,
                    report.serviceName
            )
            return Outcome.Failure(ApiResult.AppError(TviError.MessageError(abortKey)))
        } else {
            AnalyticsHelper.wsSuspendCall(call, report)
        }
        // A success with a null body becomes the "empty_body" failure, and a partial outcome is
        // treated as a failure, keeping only its error.
        val resolvedOutcome: Outcome<T, ApiResult<TviError>> = when (outcome) {
            is Outcome2.Success -> outcome.result.body()?.let { Outcome.Success(it) } ?: Outcome.Failure(ApiResult.AppError(TviError.MessageError("empty_body")))
            is Outcome2.PartialOutcome -> Outcome.Failure(outcome.error)
            is Outcome2.Failure -> Outcome.Failure(outcome.error)
        }
        // Every outcome that reached the network is reported, including the empty-body case.
        callback.reportObserver.onReportResult(report, resolvedOutcome)

        return resolvedOutcome
    }

    suspend fun checkUrl(line: Identity2): Outcome<CheckUrlResponseIxreVo, ApiResult<TviError>> {
        // A null token becomes "", which the blank check then catches, so the request is never
        // sent.
        val token = callback.getSessionToken() ?: ""
        return when (line) {
            is Identity2.MobileIdentity -> tviOtpWsSuspendCall(RequestReport("otp_check_url")) { tviOtpWebService.checkUrl(line.msisdn, token) }
            is Identity2.LandlineIdentity -> {
                val siebelId = line.siebelId
                if (siebelId != null) {
                    tviOtpWsSuspendCall(RequestReport("otp_check_url")) { tviOtpWebService.checkUrl(siebelId, token) }
                } else {
                    // A landline without siebelId fails as WsError, not AppError, and is neither
                    // logged nor reported.
                    Outcome.Failure(ApiResult.WsError(TviError.MessageError("empty siebelId")))
                }
            }
        }
    }

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(TviOtpWsProvider::class.java)
    }
}
