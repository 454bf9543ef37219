/*
 * Wraps the privacy web service calls in suspend methods that each return an Outcome of either a
 * value or an ApiResult<ServiceError>. Each public method builds a RequestReport labelled with a
 * KPI string chosen by endpoint mode. It then checks that the session has a user id and a token,
 * runs the Retrofit call through privacyWsCall, and hands the report and the final outcome to the
 * optional ReportObserver. privacyWsCall is the one place where HTTP responses, error bodies and
 * thrown exceptions are turned into ServiceError values. The Retrofit client and service are
 * created lazily and shared by all calls, so the first request fixes the base URL.
 */
package app.converter

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import androidx.annotation.WorkerThread
import app.api.model.ErrorResponse
import app.model.ApiResult
import app.model.Outcome
import app.parc.request.AnalyticsHelper
import app.parc.request.RequestReport
import app.settings.AppInfo
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.privacy.ws.PrivacyWebService
import com.google.gson.Gson
import config.api.ReportObserver
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.slf4j.LoggerFactory
import privacy.PrivacyTextSource
import dalrera.privacy.PrivacyConfiguration
import dalrera.privacy.PrivacyManager
import privacy.core.R
import privacy.model.PrivacyConsentConfig
import privacy.model.PrivacyDataAnswer
import privacy.model.PrivacyParcours
import privacy.model.PrivacySession
import privacy.model.ServiceError
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import kotlin.coroutines.cancellation.CancellationException

/**
 * Holds what every call needs: the context for strings and the base URL, the shared OkHttp client,
 * and the configuration whose endpoint mode picks the URL path and the KPI label. It also holds
 * the source of the token and an optional observer that receives each finished report.
 */
class PrivacyWsProvider(
    private val context: Context,
    private val mOkHttpClient: OkHttpClient,
    private val privacyConfig: PrivacyConfiguration,
    private val privacyDataServiceCallback: PrivacyTextSource,
    private val eventRepository: ReportObserver?
) {

    companion object {

        private val logger = LoggerFactory.getLogger(PrivacyWsProvider::class.java)

        /**
         * Used twice: as the media type of the setMultiPrivacy request body, and as the prefix a
         * response Content-Type must start with when an unsuccessful response has no error body.
         */
        private var jsonContentType = "application/json"
    }

    /**
     * Built on first use, so the base URL follows the endpoint mode in effect at that moment. Both
     * modes are services under the app's base URL setting, RBP under its own path.
     */
    private val retrofitInstance: Retrofit by lazy {

        val url: String

        when (privacyConfig.endPointMode) {

            PrivacyConfiguration.EndPointMode.RBP -> {
                url = AppInfo.readBaseUrl(context) + "privacy-rbp/"
            }
            else -> {
                url = AppInfo.readBaseUrl(context) + "privacy/"
            }
        }

        // EnumConverterFactory is registered before Gson, and Retrofit consults converter
        // factories in registration order, so it gets first say on any type it accepts.
        Retrofit.Builder()
            .addConverterFactory(EnumConverterFactory())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(url)
            .client(mOkHttpClient)
            .build()
    }

    /**
     * Creating the service forces retrofitInstance, so whichever API call comes first fixes the
     * base URL.
     */
    private val privacyWebService by lazy {
        retrofitInstance.create(PrivacyWebService::class.java)
    }


    /**
     * Runs one call through AnalyticsHelper.wsSuspendCall with the report, then maps its three-way
     * result onto Outcome. allowedContentType is only consulted when an unsuccessful response
     * carries no error body, and passing null skips that check.
     */
    private suspend fun <T> privacyWsCall(
        report: RequestReport,
        allowedContentType: String?,
        call: suspend () -> Response<T>
    ): Outcome<T, ApiResult<ServiceError>> {
        // Any exception thrown here other than cancellation, including one from the call itself,
        // becomes "other_error", and the stack trace is stored on the report.
        try {
            return when (val callOutcome = AnalyticsHelper.wsSuspendCall<T>(call, report)) {
                is app.model.Outcome2.Success -> {
                    // A successful response with a null body is a failure, not a success with
                    // nothing in it.
                    callOutcome.result.body()?.let {
                        Outcome.Success(it)
                    } ?: run {
                        Outcome.Failure(ApiResult.WsError(ServiceError.DefaultError("empty_body")))
                    }
                }
                is app.model.Outcome2.PartialOutcome -> {
                    // When an error body is present, it is decoded as ErrorResponse; if decoding
                    // yields null or throws, the result falls back to the plain HTTP status code.
                    callOutcome.result.errorBody()?.let { errBody ->
                        try {
                            // Try to parse body
                            val error = Gson().fromJson(
                                errBody.charStream(), ErrorResponse::class.java
                            )

                            if (error != null) {
                                val errorMessage = error.message
                                // The server's message is recorded on the report's anonymous
                                // key-value store before classification, whatever the code.
                                report.anonymousKvStore?.putString("message", errorMessage)
                                // Only error.incompatible_user becomes a CustomError, so callers
                                // can tell it apart; every other server code, null included, stays
                                // a DefaultError carrying that code and message.
                                when (val code = error.code) {
                                    "error.incompatible_user" ->
                                        Outcome.Failure(
                                            ApiResult.WsError(
                                                ServiceError.CustomError(
                                                    code, errorMessage
                                                )
                                            )
                                        )
                                    else ->
                                        Outcome.Failure(
                                            ApiResult.WsError(
                                                ServiceError.DefaultError(
                                                    error.code, errorMessage
                                                )
                                            )
                                        )
                                }
                            } else {
                                Outcome.Failure(ApiResult.HttpError(callOutcome.result.code()))
                            }
                        } catch (ex: Exception) {
                            Outcome.Failure(ApiResult.HttpError(callOutcome.result.code()))
                        }
                    } ?: run {
                        val contentType =
                            callOutcome.result.headers().get("Content-Type")

                        // No error body: report a content type that does not match the expected one
                        if (allowedContentType != null && contentType != null && !contentType.startsWith(
                                allowedContentType
                            )
                        ) {
                            Outcome.Failure(ApiResult.WsError(ServiceError.DefaultError("wrong_content_type")))
                        } else {
                            Outcome.Failure(ApiResult.HttpError(callOutcome.result.code()))
                        }

                    }
                }
                is app.model.Outcome2.Failure -> {
                    // Failures already classified by the helper pass through unchanged.
                    Outcome.Failure(callOutcome.error)
                }
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine's cancellation still propagates instead of
            // being reported as other_error.
            if (e is CancellationException) throw e
            // The stack trace goes on the report's kvStore, not its anonymous store.
            report.kvStore?.putString("stack", Event.Builder.stackTraceOf(e))
            return Outcome.Failure(ApiResult.WsError(ServiceError.DefaultError("other_error")))
        }
    }


    /**
     * Retrieve user remote privacy datas.
     */
    @WorkerThread
    suspend fun getPrivacy(
        theSession: PrivacySession,
        privacySource: String,
        parcours: PrivacyParcours?

    ): Outcome<PrivacyConsentConfig, ApiResult<ServiceError>> {

        // Picks the api09 failure KPI label for the current endpoint mode; the report carries this
        // label whether the call succeeds or not.
        return (if (privacyConfig.endPointMode == PrivacyConfiguration.EndPointMode.RBP) {
            R.string.lib_privacy_kpi_backend_rbp_api09_call_failed
        } else {
            R.string.lib_privacy_kpi_backend_old_api09_call_failed
        }).let {

            context.getString(it)
        }.let { kpi ->

            val bundle =
                Bundle().also {
                    // The parcours name goes into the first bundle; with no parcours, the value
                    // stored is null.
                    it.putString(context.getString(R.string.lib_privacy_kpi_key_deeplink_parcours), parcours?.name)
                }

            RequestReport(
                kpi,
                bundle,
                Bundle()
            )
        }.let { report ->

            val theUserId = theSession.identifiant
            val theToken = privacyDataServiceCallback.loadPrivacyText(theSession)

            // TextUtils.isEmpty treats null and the empty string alike, so a missing user id or
            // token returns an AppError without any network call. The user id is checked first.
            if (TextUtils.isEmpty(theUserId)) {
                Outcome.Failure(
                    ApiResult.AppError(
                        ServiceError.DefaultError("bad_request", "no_userid")
                    )
                )
            } else if (TextUtils.isEmpty(theToken)) {
                Outcome.Failure(
                    ApiResult.AppError(
                        ServiceError.DefaultError("bad_request", "empty_token")
                    )
                )
            } else {
                privacyWsCall(report, jsonContentType) {
                    privacyWebService.getPrivacy(
                        theToken,
                        theUserId,
                        privacySource,
                        parcours?.name
                    )
                }
            }.also {
                // Runs for every outcome, including the local bad_request failures, so the
                // observer sees each attempt.
                eventRepository?.onReportResult(report, it)
            }
        }
    }

    suspend fun getPrivacyString(
        theSession: PrivacySession,
        privacySource: String,
        parcours: PrivacyParcours?
    ): Outcome<String, ApiResult<ServiceError>> {
        // Reads the endpoint mode from the PrivacyManager singleton rather than the constructor's
        // privacyConfig, so here the KPI label follows that instance while the base URL follows
        // privacyConfig.
        return (if (PrivacyManager.getInstance().privacyConfiguration.endPointMode == PrivacyConfiguration.EndPointMode.RBP) {
            R.string.lib_privacy_kpi_backend_rbp_api09_call_failed
        } else {
            R.string.lib_privacy_kpi_backend_old_api09_call_failed
        }).let { kpi ->

            context.getString(kpi)

        }.let { kpi ->

            RequestReport(
                kpi, Bundle().also { bundle ->
                    bundle.putString(context.getString(R.string.lib_privacy_kpi_key_deeplink_parcours), parcours?.name)
                }, Bundle()
            )
        }.let { privacyEvent ->

            val theUserId = theSession.identifiant
            val theToken = privacyDataServiceCallback.loadPrivacyText(theSession)

            // Same validation order and error values as getPrivacy.
            if (TextUtils.isEmpty(theUserId)) {
                Outcome.Failure(
                    ApiResult.AppError(
                        ServiceError.DefaultError("bad_request", "no_userid")
                    )
                )
            } else if (TextUtils.isEmpty(theToken)) {
                Outcome.Failure(
                    ApiResult.AppError(
                        ServiceError.DefaultError("bad_request", "empty_token")
                    )
                )
            } else {
                privacyWsCall(privacyEvent, jsonContentType) {
                    privacyWebService.getPrivacyString(
                        theToken,
                        theUserId,
                        privacySource,
                        parcours?.name
                    )
                }.let {

                    when (it) {
                        is Outcome.Success -> {
                            try {
                                // The body is read as text only after privacyWsCall has returned.
                                // An exception while reading is stored on the report and becomes
                                // an AppError carrying the exception, not a WsError.
                                Outcome.Success(it.value.string())
                            } catch (e: Exception) {
                                privacyEvent.kvStore?.putString("stack", Event.Builder.stackTraceOf(e))
                                Outcome.Failure(ApiResult.AppError(ServiceError.DefaultError("other_error"), e))
                            }
                        }
                        is Outcome.Failure -> {
                            // Rewrapped because the success type changes from the raw body to
                            // String; the error itself is unchanged.
                            Outcome.Failure(it.error)
                        }
                    }
                }
            }.also {
                eventRepository?.onReportResult(privacyEvent, it)
            }
        }
    }

    suspend fun setMultiPrivacy(
        theSession: PrivacySession,
        privacySource: String,
        privacyDataAnswer: PrivacyDataAnswer
    ): Outcome<Unit, ApiResult<ServiceError>> {

        // Same pattern as the reads, but with the api10 KPI labels and no parcours entry in the
        // report.
        return (if (privacyConfig.endPointMode == PrivacyConfiguration.EndPointMode.RBP) {
            R.string.lib_privacy_kpi_backend_rbp_api10_call_failed
        } else {
            R.string.lib_privacy_kpi_backend_old_api10_call_failed
        }).let {

            context.getString(it)

        }.let { kpi ->

            RequestReport(
                kpi, Bundle(), Bundle()
            )
        }.let { rapport ->

            val theUserId = theSession.identifiant
            val theToken = privacyDataServiceCallback.loadPrivacyText(theSession)

            if (TextUtils.isEmpty(theUserId)) {
                Outcome.Failure(
                    ApiResult.AppError(
                        ServiceError.DefaultError("bad_request", "no_userid")
                    )
                )
            } else if (TextUtils.isEmpty(theToken)) {
                Outcome.Failure(
                    ApiResult.AppError(
                        ServiceError.DefaultError("bad_request", "empty_token")
                    )
                )
            } else {
                // Builds a body of the form {"consents":[{"typeConsent":...,"value":...}]}, one
                // object per purpose in list order, taking each answer's typeConsent and newValue.
                // An empty list gives {"consents":[]}.
                val updateArray = JSONArray()
                val updateObj = JSONObject()

                try {
                    privacyDataAnswer.privacyPurposeList.forEach { answer ->
                        val o = JSONObject()
                        o.put("typeConsent", answer.typeConsent)
                        o.put("value", answer.newValue)
                        updateArray.put(o)
                    }
                    updateObj.put("consents", updateArray)
                } catch (e: JSONException) {
                }

                val body = updateObj.toString().toRequestBody(
                    jsonContentType.toMediaType()
                )

                privacyWsCall(rapport, jsonContentType) {
                    privacyWebService.setMultiPrivacy(theToken, theUserId, privacySource, body)
                }.let { outcome ->

                    when (outcome) {
                        is Outcome.Success -> {
                            // Any response body is discarded; success only signals that the call
                            // completed.
                            Outcome.Success(Unit)
                        }
                        is Outcome.Failure -> {
                            Outcome.Failure(outcome.error)
                        }
                    }
                }
            }.also {
                eventRepository?.onReportResult(rapport, it)
            }
        }
    }
}
