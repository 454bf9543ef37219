/*
 * Wraps four catalog and option endpoints behind suspend methods, each choosing the landline or
 * mobile variant of the web service call from the Identity2 subtype. The OkHttp client, Retrofit
 * instance and service proxy are built lazily in a chain, so none of them exists until the first
 * request. Every request method builds a RequestReport carrying the adult-content flag, then
 * delegates to executeSuspendCall. That helper checks the session token, runs the call through
 * AnalyticsHelper, turns error bodies into TviError values and reports the outcome to the
 * session's report observer.
 */
package app.parc

import android.os.Bundle
import app.analytics.EventLogger
import app.catalog.GetCatalogResponseIxreVo
import app.catalog.GetChannelOptionsResponseIxreVo
import app.catalog.GetOptionResponseIxreVo
import app.catalog.SiCodesOptionsResponseIxreVo
import app.catalog.TviErrorResponseIxreVo
import app.model.ApiResult
import app.model.Outcome2
import app.model.Outcome
import app.parc.callback.SessionRepository
import app.parc.config.TviDataServiceConfig
import app.parc.error.TviError
import app.parc.line.Identity2
import app.parc.request.AnalyticsHelper
import app.parc.request.RequestReport
import com.dalrera.android.tv.tvi.ws.TviServiceOptionWebService
import com.google.gson.Gson
import okhttp3.OkHttpClient
import org.slf4j.LoggerFactory
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Handles catalog and option [TviServiceOptionWebService] calls.
 */
internal class TviServiceOptionWsProvider internal constructor(
    private val config: TviDataServiceConfig,
    private val callback: SessionRepository,
) {

    private val serviceName = "device_api_service_option"

    /**
     * Derived from the session repository's client through newBuilder and created once, on first
     * access; Kotlin's lazy is synchronized by default, so concurrent first calls share one
     * instance.
     */
    private val httpClient: Lazy<OkHttpClient> = lazy { callback.getHttpClient(false).newBuilder().build() }

    private fun resolveHttpClient(): OkHttpClient {
        return httpClient.value
    }

    /**
     * Built on first use from config.endpointTvi, and it needs httpClient, so resolving it also
     * forces creation of the client.
     */
    private val retrofit: Lazy<Retrofit> = lazy {
        Retrofit.Builder()
            .baseUrl(config.endpointTvi)
            .client(resolveHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    private fun resolveRetrofit(): Retrofit {
        return retrofit.value
    }

    /**
     * Retrofit proxy for the interface, created once and reused by every request method below.
     */
    private val webService: Lazy<TviServiceOptionWebService> = lazy {
        resolveRetrofit().create(TviServiceOptionWebService::class.java)
    }

    private fun resolveWebService(): TviServiceOptionWebService {
        return webService.value
    }

    // -----------------------------------------------------------------------
    // Private helpers
    // -----------------------------------------------------------------------

    private suspend fun <T : Any> executeSuspendCall(
        report: RequestReport,
        call: suspend () -> Response<T>
    ): Outcome<T, ApiResult<TviError>> {
        // This guard runs before the request lambda, so a null or blank token never reaches the
        // network.
        val t = callback.getSessionToken()
        if (t.isNullOrBlank()) {
            // Separates a blank token on a still valid session from a logged-out state; for
            // example, isSessionValid() returning true gives "abort_empty_token". This early
            // return logs an event but skips the onReportResult call at the end.
            val abortReason = if (callback.isSessionValid()) "abort_empty_token" else "abort_not_authenticated"
            EventLogger.logEvent(callback.reportObserver, abortReason, report.serviceName)
            return Outcome.Failure(ApiResult.AppError(TviError.MessageError(abortReason)))
        }

        // A successful response with a null body, such as a 204, becomes an "empty_body" message
        // error instead of a success.
        val outcome = when (val r = AnalyticsHelper.wsSuspendCall(call, report)) {
            is Outcome2.Success -> r.result.body()?.let { body ->
                Outcome.Success(body)
            } ?: Outcome.Failure(ApiResult.AppError(TviError.MessageError("empty_body")))
            is Outcome2.PartialOutcome -> {
                // PartialOutcome carries an unsuccessful response; with no error body, the error
                // already built by AnalyticsHelper is returned unchanged.
                val b = r.result.errorBody()
                if (b == null) {
                    Outcome.Failure(r.error)
                } else {
                    try {
                        // Only the first entry of the parsed errors list decides the result; any
                        // later entries are ignored.
                        val errors = Gson().fromJson(b.charStream(), TviErrorResponseIxreVo::class.java)
                        if (errors.errors.isNotEmpty()) {
                            val error = errors.errors[0]
                            val message = error.message ?: ""

                            // Both spellings of the code map to NotEligibleAroError, which carries
                            // the server message or an empty string when the message is absent.
                            val isNotEligibleSvod =
                                error.errorCode == "notEligibleAroError" || error.errorCode == "notAroEligibleError"

                            if (isNotEligibleSvod) {
                                Outcome.Failure(ApiResult.WsError(TviError.NotEligibleAroError(message)))
                            } else {
                                // Any other code keeps its raw errorCode, so callers can still
                                // tell server errors apart.
                                Outcome.Failure(ApiResult.WsError(TviError.UserMessageError(error.errorCode, message)))
                            }
                        } else {
                            Outcome.Failure(r.error)
                        }
                    } catch (e: Exception) {
                        // Malformed JSON, or any exception while reading the body, falls back to
                        // the generic error from AnalyticsHelper.
                        Outcome.Failure(r.error)
                    }
                }
            }

            is Outcome2.Failure -> Outcome.Failure(r.error)
        }

        // Every outcome that gets past the token guard, success or failure, is reported under the
        // same RequestReport that went to AnalyticsHelper.
        callback.reportObserver.onReportResult(report, outcome)
        return outcome
    }

    // --- Catalog ---

    internal suspend fun getCatalog(
        tviLine: Identity2,
        adultContentSupported: Boolean
    ): Outcome<GetCatalogResponseIxreVo, ApiResult<TviError>> {
        // The flag goes into the report bundle as well as to the service, so reports show which
        // catalog variant was requested.
        val bundle = Bundle().apply { putBoolean("adultContentSupported", adultContentSupported) }
        val report = RequestReport("${serviceName}_get_catalog_v1", bundle)
        // A null token becomes an empty string here, but executeSuspendCall aborts on a blank
        // token before the lambda runs, so that value is never sent.
        val token = callback.getSessionToken() ?: ""
        val providerCode = toProviderCode(tviLine)

        // The when is exhaustive over the Identity2 subtypes: landline lines send loginRadius and
        // siebelId, and mobile lines send msisdn.
        return when (tviLine) {
            is Identity2.LandlineIdentity -> {
                executeSuspendCall(report) {
                    resolveWebService().getCatalogFixe(
                        token,
                        tviLine.loginRadius,
                        tviLine.siebelId,
                        providerCode,
                        config.partnerId,
                        adultContentSupported
                    )
                }
            }

            is Identity2.MobileIdentity -> {
                executeSuspendCall(report) {
                    resolveWebService().getCatalogMobile(
                        token,
                        tviLine.msisdn,
                        providerCode,
                        config.partnerId,
                        adultContentSupported
                    )
                }
            }
        }
    }

    // --- Option details ---

    internal suspend fun getOptionDetails(
        tviLine: Identity2,
        optionId: String,
        adultContentSupported: Boolean
    ): Outcome<GetOptionResponseIxreVo, ApiResult<TviError>> {
        val bundle = Bundle().apply { putBoolean("adultContentSupported", adultContentSupported) }
        val report = RequestReport("${serviceName}_get_option_v1", bundle)
        val token = callback.getSessionToken() ?: ""
        val providerCode = toProviderCode(tviLine)
        return when (tviLine) {
            is Identity2.LandlineIdentity -> {
                // optionId goes first, ahead of the token, matching the parameter order of
                // getOptionFixe and getOptionMobile.
                executeSuspendCall(report) {
                    resolveWebService().getOptionFixe(
                        optionId,
                        token,
                        tviLine.loginRadius,
                        tviLine.siebelId,
                        providerCode,
                        config.partnerId,
                        adultContentSupported
                    )
                }
            }

            is Identity2.MobileIdentity -> {
                executeSuspendCall(report) {
                    resolveWebService().getOptionMobile(
                        optionId,
                        token,
                        tviLine.msisdn,
                        providerCode,
                        config.partnerId,
                        adultContentSupported
                    )
                }
            }
        }
    }

    // --- Options by channel ---

    internal suspend fun getOptionsByChannel(
        tviLine: Identity2,
        epgId: String,
        adultContentSupported: Boolean
    ): Outcome<GetChannelOptionsResponseIxreVo, ApiResult<TviError>> {
        val bundle = Bundle().apply { putBoolean("adultContentSupported", adultContentSupported) }
        // This report name ends in v2, while the catalog and option-details reports end in v1.
        val report = RequestReport("${serviceName}_get_options_v2", bundle)
        val token = callback.getSessionToken() ?: ""
        val providerCode = toProviderCode(tviLine)
        return when (tviLine) {
            is Identity2.LandlineIdentity -> {
                executeSuspendCall(report) {
                    resolveWebService().getOptionsByChannelFixe(
                        epgId,
                        token,
                        tviLine.loginRadius,
                        tviLine.siebelId,
                        providerCode,
                        config.partnerId,
                        adultContentSupported
                    )
                }
            }

            is Identity2.MobileIdentity -> {
                executeSuspendCall(report) {
                    resolveWebService().getOptionsByChannelMobile(
                        epgId,
                        token,
                        tviLine.msisdn,
                        providerCode,
                        config.partnerId,
                        adultContentSupported
                    )
                }
            }
        }
    }

    // --- Options by SI code ---

    internal suspend fun getOptionsBySiCode(
        tviLine: Identity2,
        siCode: String,
        adultContentSupported: Boolean
    ): Outcome<SiCodesOptionsResponseIxreVo, ApiResult<TviError>> {
        val bundle = Bundle().apply { putBoolean("adultContentSupported", adultContentSupported) }
        val report = RequestReport("${serviceName}_get_options_by_si_code_v2", bundle)
        val token = callback.getSessionToken() ?: ""
        val providerCode = toProviderCode(tviLine)
        // Unlike the other three request methods, the SI-code calls don't pass config.partnerId.
        return when (tviLine) {
            is Identity2.LandlineIdentity -> {
                executeSuspendCall(report) {
                    resolveWebService().getOptionsBySiCodeFixe(
                        siCode,
                        token,
                        tviLine.loginRadius,
                        tviLine.siebelId,
                        providerCode,
                        adultContentSupported
                    )
                }
            }

            is Identity2.MobileIdentity -> {
                executeSuspendCall(report) {
                    resolveWebService().getOptionsBySiCodeMobile(
                        siCode,
                        token,
                        tviLine.msisdn,
                        providerCode,
                        adultContentSupported
                    )
                }
            }
        }
    }

    internal companion object {
        private val logger = LoggerFactory.getLogger(TviServiceOptionWsProvider::class.java)

        /**
         * Maps the line's operator to a provider code by exact, case-sensitive match; for example,
         * "LPM" yields "SRRMB" and "RED" yields "SFR", while any other value, including lowercase
         * "sfr", falls to the else branch.
         */
        internal fun toProviderCode(tviLine: Identity2): String {
            return when (tviLine.operator) {
                "EIT", "LPM", "SRR", "CORD", "CORIOLIS" -> "SRRMB"

                "RED", "SFR" -> "SFR"

                else -> ""
            }
        }
    }
}
