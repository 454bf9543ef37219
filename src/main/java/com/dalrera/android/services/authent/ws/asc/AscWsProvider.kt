/*
 * Wraps three web-service calls (verify login, reinit password, password media) behind suspend
 * functions that switch to the IO dispatcher. Each call builds a RequestReport whose KPI name is
 * formatted for the configured endpoint mode, then runs the Retrofit call through
 * AnalyticsHelper.wsSuspendCall. It maps the three-way Outcome2 result into an Outcome and hands
 * the report and outcome to the auth state callback before returning. Error bodies are parsed as
 * AscErrorResponseIxreVo: HTTP 404 becomes BAD_LOGIN and any other code becomes OTHER. The
 * Retrofit instance is built lazily once per provider, so the base URL and client are fixed at
 * first use.
 */
package com.dalrera.android.services.authent.ws.asc

import android.os.Bundle
import androidx.annotation.StringRes
import androidx.annotation.WorkerThread
import app.auth.error.AscError
import app.messages.ErrorMessageResolver
import app.model.ApiResult
import app.model.Outcome
import app.model.Outcome2
import app.parc.request.AnalyticsHelper
import app.parc.request.RequestReport
import authentication.AuthenticationCallback
import authentication.AuthenticationConfig
import authentication.EndPointMode
import com.dalrera.android.services.authent.R
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Credentials
import okhttp3.OkHttpClient
import org.slf4j.LoggerFactory
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.create

/**
 * Holds no per-request state; the only state kept across calls is the two lazy Retrofit objects.
 */
internal class AscWsProvider(private val authenticationConfig: AuthenticationConfig, private val authenticationCallback: AuthenticationCallback) {

    companion object {
        private val LOGGER = LoggerFactory.getLogger(AscWsProvider::class.java)

        /**
         * Standard HTTP 404 Not Found; the three methods treat only this status as a wrong login,
         * and every other error status maps to AscErrorType.OTHER.
         */
        private const val LOGIN_NOT_FOUND_ERROR_CODE = 404

        private const val KV_LOGIN = "login"
        private const val KV_MEDIA = "media"
        private const val KV_MESSAGE = "message"
    }

    /**
     * Built on the first web-service call; it reads retrofit, which is also lazy, so declaring it
     * above retrofit causes no ordering problem.
     */
    private val ascWebService: AscWebService by lazy {
        retrofit.create()
    }

    /**
     * Evaluated once, so a change to ascEndPointMode, ascEndPoint or the OkHttp builder after the
     * first call has no effect on this provider.
     */
    private val retrofit: Retrofit by lazy {

        // endpoint urls are looked up by key: 4 is the default endpoint, 5 the RBP one
        val serverMode: String = when (authenticationConfig.casAuthConfig.ascEndPointMode) {
            EndPointMode.RBP -> ErrorMessageResolver.getStatic(5)
            EndPointMode.OTHER -> {
                // In OTHER mode a null or empty ascEndPoint falls back to the same key as DEFAULT,
                // so OTHER with no URL behaves like DEFAULT.
                authenticationConfig.ascEndPoint?.takeIf { it.isNotEmpty() } ?: ErrorMessageResolver.getStatic(4)
            }
            EndPointMode.DEFAULT -> ErrorMessageResolver.getStatic(4)
        }

        Retrofit.Builder()
                .baseUrl(serverMode)
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
                .client(authenticationConfig.okHttpClientBuilder?.build() ?: OkHttpClient.Builder().build())
                .build()
    }

    /**
     * Recomputed on every call; yields an HTTP Basic credential only when both the secret login
     * and password are set, otherwise null is passed to the service.
     */
    private fun createCasApplicationValue(): String? {
        return if (authenticationConfig.casAuthConfig.casSecretLogin != null && authenticationConfig.casAuthConfig.casSecretPassword != null) {
            Credentials.basic(authenticationConfig.casAuthConfig.casSecretLogin, authenticationConfig.casAuthConfig.casSecretPassword)
        } else {
            null
        }
    }

    private fun getKpiForAscEndMode(@StringRes kpiId: Int): String {
        // Formats the given KPI string resource with a mode suffix: RBP and OTHER use their own
        // suffix resources, DEFAULT passes an empty string.
        return authenticationConfig.context.getString(
                kpiId,
                when (authenticationConfig.casAuthConfig.ascEndPointMode) {
                    EndPointMode.RBP -> authenticationConfig.context.getString(R.string.kpi_end_mode_rbp)
                    EndPointMode.OTHER -> authenticationConfig.context.getString(R.string.kpi_end_mode_other)
                    else -> ""
                }
        )
    }

    @WorkerThread
    suspend fun verifyLogin(login: String, apiConsumer: String? = null): Outcome<Unit, ApiResult<AscError>> {

        // The whole request, response parsing and reporting run on Dispatchers.IO.
        return withContext(Dispatchers.IO) {

            // Starts empty and is the same Bundle instance given to reportRequest; the server
            // error message is written into it only when an error body is parsed.
            val kpiParamsSuccess = Bundle()

            val reportRequest: RequestReport = RequestReport(
                    getKpiForAscEndMode(R.string.kpi_verify_login),
                    Bundle().apply { putString(KV_LOGIN, login) },
                    kpiParamsSuccess
            )

            val outcome: Outcome<Unit, ApiResult<AscError>> = when (
                val result = AnalyticsHelper.wsSuspendCall<Unit>(
                        {
                            // The Basic credential goes first, then the login, then the optional
                            // API consumer value.
                            ascWebService.verifyLogin(createCasApplicationValue(), login, apiConsumer)
                        },
                        reportRequest
                )
            ) {

                is Outcome2.Success -> Outcome.Success(Unit)

                is Outcome2.PartialOutcome -> {
                    // A partial outcome without an error body falls through to the generic
                    // result.error.
                    result.result.errorBody()?.let {
                        try {
                            // Gson returns null for an empty stream, which takes the else branch;
                            // malformed JSON throws and is handled by the catch below.
                            val errorIxreVo: AscErrorResponseIxreVo? = Gson().fromJson(it.charStream(), AscErrorResponseIxreVo::class.java)
                            if (errorIxreVo != null) {
                                errorIxreVo.ascErrorIxreVo?.message?.apply {
                                    kpiParamsSuccess.putString(KV_MESSAGE, this)
                                }
                                // Example: a 404 with body code "X" gives
                                // WsError(AscError(BAD_LOGIN, "X")); a 500 with the same body
                                // gives OTHER with "X".
                                if (result.result.code() == LOGIN_NOT_FOUND_ERROR_CODE) {
                                    Outcome.Failure(ApiResult.WsError(AscError(type = AscErrorType.BAD_LOGIN, errorCode = errorIxreVo.ascErrorIxreVo?.code)))
                                } else {
                                    Outcome.Failure(ApiResult.WsError(AscError(type = AscErrorType.OTHER, errorCode = errorIxreVo.ascErrorIxreVo?.code)))
                                }
                            } else {
                                Outcome.Failure(result.error)
                            }
                        } catch (e: Exception) {
                            // Any parsing failure keeps the error already produced by
                            // wsSuspendCall rather than propagating the exception.
                            Outcome.Failure(result.error)
                        }
                    } ?: Outcome.Failure(result.error)
                }

                is Outcome2.Failure -> {
                    Outcome.Failure(result.error)
                }
            }

            // Runs for every branch, after mapping, so the callback sees the final outcome; if
            // authState is null nothing is reported.
            authenticationCallback.authState?.onReportResult(reportRequest, outcome)

            outcome
        }
    }

    /**
     * Same flow as verifyLogin, except the report parameters also carry the request's media, and
     * the request object itself is sent to the service.
     */
    @WorkerThread
    suspend fun reinitPassword(reinitPasswordRequest: ReinitPasswordRequest, apiConsumer: String? = null): Outcome<Unit, ApiResult<AscError>> {

        return withContext(Dispatchers.IO) {

            val kpiParamsSuccess = Bundle()

            val reportRequest: RequestReport = RequestReport(
                    getKpiForAscEndMode(R.string.kpi_reinit_password),
                    Bundle().apply {
                        putString(KV_LOGIN, reinitPasswordRequest.login)
                        // Login and media are copied into the report Bundle here; later changes to
                        // reinitPasswordRequest do not alter these entries.
                        putString(KV_MEDIA, reinitPasswordRequest.media)
                    },
                    kpiParamsSuccess
            )

            val outcome: Outcome<Unit, ApiResult<AscError>> = when (
                val result = AnalyticsHelper.wsSuspendCall<Unit>(
                        {
                            // Argument order differs from verifyLogin: the API consumer comes
                            // before the request body.
                            ascWebService.reinitPassword(createCasApplicationValue(), apiConsumer, reinitPasswordRequest)
                        },
                        reportRequest
                )
            ) {
                is Outcome2.Success -> Outcome.Success(Unit)

                is Outcome2.PartialOutcome -> {
                    result.result.errorBody()?.let {
                        try {
                            // Same parsing rules as verifyLogin: null result or an exception falls
                            // back to result.error.
                            val errorIxreVo: AscErrorResponseIxreVo? = Gson().fromJson(it.charStream(), AscErrorResponseIxreVo::class.java)
                            if (errorIxreVo != null) {
                                errorIxreVo.ascErrorIxreVo?.message?.apply {
                                    kpiParamsSuccess.putString(KV_MESSAGE, this)
                                }
                                // Even for a password reset, a 404 status is reported as
                                // BAD_LOGIN.
                                if (result.result.code() == LOGIN_NOT_FOUND_ERROR_CODE) {
                                    Outcome.Failure(ApiResult.WsError(AscError(type = AscErrorType.BAD_LOGIN, errorCode = errorIxreVo.ascErrorIxreVo?.code)))
                                } else {
                                    Outcome.Failure(ApiResult.WsError(AscError(type = AscErrorType.OTHER, errorCode = errorIxreVo.ascErrorIxreVo?.code)))
                                }
                            } else {
                                Outcome.Failure(result.error)
                            }
                        } catch (e: Exception) {
                            Outcome.Failure(result.error)
                        }
                    } ?: Outcome.Failure(result.error)
                }

                is Outcome2.Failure -> {
                    Outcome.Failure(result.error)
                }
            }

            // Reports the request and final outcome exactly as verifyLogin does.
            authenticationCallback.authState?.onReportResult(reportRequest, outcome)

            outcome
        }
    }

    /**
     * Unlike the other two calls, success carries the parsed response body instead of Unit.
     */
    @WorkerThread
    suspend fun passwordMedia(login: String, apiConsumer: String? = null): Outcome<AscPasswordMediaResponseIxreVo, ApiResult<AscError>> {

        return withContext(Dispatchers.IO) {

            val kpiParamsSuccess = Bundle()

            val reportRequest: RequestReport = RequestReport(
                    getKpiForAscEndMode(R.string.kpi_password_media),
                    Bundle().apply { putString(KV_LOGIN, login) },
                    kpiParamsSuccess
            )

            val outcome: Outcome<AscPasswordMediaResponseIxreVo, ApiResult<AscError>> = when (
                val result = AnalyticsHelper.wsSuspendCall<AscPasswordMediaResponseIxreVo>(
                        {
                            ascWebService.passwordMedia(createCasApplicationValue(), login, apiConsumer)
                        },
                        reportRequest
                )
            ) {
                is Outcome2.Success -> {
                    // A successful status with no body is turned into an OTHER failure with no
                    // error code, so callers never receive a null success value.
                    result.result.body()?.let {
                        Outcome.Success(it)
                    } ?: Outcome.Failure(ApiResult.WsError(AscError(type = AscErrorType.OTHER)))
                }

                is Outcome2.PartialOutcome -> {
                    result.result.errorBody()?.let {
                        try {
                            // Error bodies are parsed the same way as in the other two methods,
                            // including the fallback on null or malformed JSON.
                            val errorIxreVo: AscErrorResponseIxreVo? = Gson().fromJson(it.charStream(), AscErrorResponseIxreVo::class.java)
                            if (errorIxreVo != null) {
                                errorIxreVo.ascErrorIxreVo?.message?.apply {
                                    kpiParamsSuccess.putString(KV_MESSAGE, this)
                                }
                                // The 404 check uses the HTTP status, not the code field from the
                                // parsed body.
                                if (result.result.code() == LOGIN_NOT_FOUND_ERROR_CODE) {
                                    Outcome.Failure(ApiResult.WsError(AscError(type = AscErrorType.BAD_LOGIN, errorCode = errorIxreVo.ascErrorIxreVo?.code)))
                                } else {
                                    Outcome.Failure(ApiResult.WsError(AscError(type = AscErrorType.OTHER, errorCode = errorIxreVo.ascErrorIxreVo?.code)))
                                }
                            } else {
                                Outcome.Failure(result.error)
                            }
                        } catch (e: Exception) {
                            Outcome.Failure(result.error)
                        }
                    } ?: Outcome.Failure(result.error)
                }

                is Outcome2.Failure -> {
                    Outcome.Failure(result.error)
                }
            }

            // The callback receives the outcome with the response body when the call succeeded.
            authenticationCallback.authState?.onReportResult(reportRequest, outcome)

            outcome
        }
    }
}
