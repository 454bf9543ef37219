/*
 * Requests a CAS access token over HTTP with Retrofit and turns the reply into an Outcome holding
 * either the token string or a CasError. createToken reads the configured mode and version. It
 * picks one of four lazily built Retrofit instances and a report tag from the mode, and builds the
 * request headers from the version through the create* helpers. The call runs through
 * wsSuspendCall with a RequestReport, and its success, partial and failure outcomes are each
 * mapped to specific error codes. The final result is handed to the optional ReportObserver before
 * it is returned.
 */
package com.dalrera.android.services.authent.ws.cas

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import androidx.annotation.WorkerThread
import config.api.ReportObserver
import authentication.CasAuthConfig
import com.google.gson.Gson
import com.google.gson.JsonParseException
import app.crypto.DeviceIds
import app.auth.error.CasError
import app.auth.error.CasErrorCode
import app.model.ApiResult
import app.model.Outcome
import app.model.Outcome2
import okhttp3.Credentials
import okhttp3.OkHttpClient
import org.slf4j.LoggerFactory
import app.parc.request.RequestReport
import app.parc.request.AnalyticsHelper.wsSuspendCall
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import security.AccountSfrSecurityManager
import java.util.Locale

/**
 * Fournis via web service le token d'accès depuis le CAS.
 *
 * Utilise Retrofit 2.
 */
internal class CasWsProvider(
    private val context: Context,
    private val casAuthConfig: CasAuthConfig,
    private val okHttpClientBuilderArg: OkHttpClient.Builder? = null,
    private val eventRepositoryArg: ReportObserver? = null
) {

    companion object {
        // Clé d'envoie du login au CAS
        private const val KV_CAS_LOGIN = "login"

        private val LOGGER = LoggerFactory.getLogger(CasWsProvider::class.java)
    }

    // Construction de OkHttpClient.Builder
    private val okHttpClientBuilder by lazy {
        // An injected builder is reused as is; otherwise a default builder is created once, on
        // first access, and shared by all four Retrofit instances below.
        okHttpClientBuilderArg ?: OkHttpClient.Builder()
    }

    // Points d'entrée : la valeur de configuration est lue, mais l'adresse utilisée
    // provient toujours du gestionnaire de sécurité
    private val casEndPoint: String by lazy {
        casAuthConfig.ascEndPoint
        AccountSfrSecurityManager.getStatic(AccountSfrSecurityManager.CAS_ENDPOINT)
    }

    private val casVipEndPoint: String by lazy {
        casAuthConfig.resetEndPoint
        AccountSfrSecurityManager.getStatic(AccountSfrSecurityManager.CAS_VIP_ENDPOINT)
    }

    private val casMailEndPoint: String by lazy {
        casAuthConfig.casEndPoint
        AccountSfrSecurityManager.getStatic(AccountSfrSecurityManager.CAS_MAIL_ENDPOINT)
    }

    private val casRbpEndPoint: String by lazy {
        casAuthConfig.wsEndPoint
        AccountSfrSecurityManager.getStatic(AccountSfrSecurityManager.CAS_RBP_ENDPOINT)
    }

    // Création de l'instance Retrofit
    private val vipRetrofitInstance by lazy {
        // Built only on first use; each Retrofit instance calls build() on the shared builder, so
        // it gets its own OkHttpClient with the builder's settings at that moment.
        Retrofit.Builder()
            .addConverterFactory(HtmlFallbackConverterFactory(GsonConverterFactory.create()))
            .baseUrl(casVipEndPoint)
            .client(okHttpClientBuilder.build())
            .build()
    }

    // Création de l'instance Retrofit
    private val retrofitInstance by lazy {
        Retrofit.Builder()
            .addConverterFactory(HtmlFallbackConverterFactory(GsonConverterFactory.create()))
            .baseUrl(casEndPoint)
            .client(okHttpClientBuilder.build())
            .build()
    }

    // Création de l'instance Retrofit
    private val mailRetrofitInstance by lazy {
        Retrofit.Builder()
            .addConverterFactory(HtmlFallbackConverterFactory(GsonConverterFactory.create()))
            .baseUrl(casMailEndPoint)
            .client(okHttpClientBuilder.build())
            .build()
    }

    // Création de l'instance Retrofit
    private val rbpRetrofitInstance by lazy {
        Retrofit.Builder()
            .addConverterFactory(HtmlFallbackConverterFactory(GsonConverterFactory.create()))
            .baseUrl(casRbpEndPoint)
            .client(okHttpClientBuilder.build())
            .build()
    }

    /**
     * Encodes the configured application credentials as an HTTP Basic value; if either the login
     * or the password is missing it returns null, and callers pass that null straight into the
     * request.
     */
    private fun createCasApplicationValue(): String? {
        val casId = casAuthConfig.casSecretLogin
        val password = casAuthConfig.casSecretPassword

        return if (casId != null && password != null) {
            Credentials.basic(casId, password)
        } else null
    }

    /**
     * Chooses the authToken value by version: "1", "2", "3.1" and "3.2" send the user's login and
     * password as Basic credentials, "3" sends the application credentials instead, and any other
     * version gives null.
     */
    internal fun createCasBasicAuth(login: String, pwd: String, casVersion: String): String? {
        return when (casVersion) {
            "1", "2", "3.1", "3.2" -> Credentials.basic(login, pwd)
            "3" -> createCasApplicationValue()
            else -> null
        }
    }

    /**
     * Only versions "3.1" and "3.2" get a fingerprint: the resource pattern is filled with
     * manufacturer, model and device id, then Base64 encoded without line breaks so it fits in a
     * single header value.
     */
    internal fun createFingerprint(casVersion: String): String? {
        return when (casVersion) {
            "1", "2", "3" -> null

            "3.1", "3.2" -> {
                val header = String.format(
                    Locale.US,
                    context.getString(R.string.account_sfr_cas_fingerprint),
                    android.os.Build.MANUFACTURER,
                    android.os.Build.MODEL,
                    DeviceIds.getDeviceId(context)
                )
                return header.toByteArray(Charsets.UTF_8).let {
                    Base64.encodeToString(it, Base64.NO_WRAP)
                }
            }

            else -> null
        }
    }

    /**
     * Mirrors createCasBasicAuth: for "3" the user credentials go here and the application ones go
     * in authToken, for "3.1"/"3.2" it is the reverse, and "1", "2" or unknown versions send no
     * secret.
     */
    internal fun createSecret(login: String, pwd: String, casVersion: String): String? {
        return when (casVersion) {
            "1", "2" -> null
            "3" -> Credentials.basic(login, pwd)
            "3.1", "3.2" -> createCasApplicationValue()
            else -> null
        }
    }

    /**
     * Two-part versions "3.1" and "3.2" pass through unchanged; any other value gets ".0"
     * appended, so "3" becomes "3.0" and "2" becomes "2.0".
     */
    internal fun createWsVersion(casVersion: String): String {
        return when (casVersion) {
            "3.1", "3.2" -> casVersion
            else -> "${casVersion}.0"
        }
    }

    /**
     * Modes 1 and 2 share the VIP endpoint, 3 uses mail and 4 uses RBP; every other value,
     * including 0 or negatives, falls back to the default CAS endpoint.
     */
    private fun resolveRetrofitInstance(casMode: Int) = when (casMode) {
        1,
        2 -> vipRetrofitInstance

        3 -> mailRetrofitInstance

        4 -> rbpRetrofitInstance

        else -> retrofitInstance
    }

    /**
     * Uses the same mode grouping as resolveRetrofitInstance, so the report tag matches the
     * endpoint that is called; the version is inserted into the tag string.
     */
    private fun resolveTypeWs(casMode: Int, casVersion: String) = when (casMode) {
        1,
        2 ->
            String.format(Locale.US, context.getString(R.string.account_sfr_tag_create_token_vip), casVersion)

        3 ->
            String.format(Locale.US, context.getString(R.string.account_sfr_tag_create_token_mail), casVersion)

        4 ->
            String.format(Locale.US, context.getString(R.string.account_sfr_tag_create_token_rbp), casVersion)

        else ->
            String.format(Locale.US, context.getString(R.string.account_sfr_tag_create_token), casVersion)
    }

    /**
     * Obtention du token CAS du compte
     *
     *  - l'appel est parsé: les token invalides ne seront pas remontés
     */
    @WorkerThread
    @Suppress("LABEL_NAME_CLASH")
    suspend fun createToken(login: String, password: String): Outcome<String, ApiResult<CasError>> {
        // An empty password fails at once with BAD_PASSWORD, before any request is made and
        // without notifying the report observer.
        if (password.isNullOrEmpty()) return Outcome.Failure(ApiResult.AppError(CasError(CasErrorCode.BAD_PASSWORD)))

        val casMode = casAuthConfig.casMode
        val casVersion = casAuthConfig.casVersion

        val retrofit = resolveRetrofitInstance(casMode)
        val typeWs = resolveTypeWs(casMode, casVersion)

        @Suppress("NAME_SHADOWING")
        val report = RequestReport(
            typeWs,
            Bundle().apply {
                // Only the login is stored in the report bundle, under the "login" key; the
                // password is not added.
                putString(KV_CAS_LOGIN, login)
            }
        )

        // The lambda creates the service proxy and performs the request, with header values
        // computed from the version tables above; sticky is sent only in mode 2, and duration is
        // 60*60*24 = 86400.
        val outcome = wsSuspendCall({
            retrofit.create(CasWebService::class.java).createToken(
                authToken = createCasBasicAuth(login, password, casVersion),
                secret = createSecret(login, password, casVersion),
                fingerprint = createFingerprint(casVersion),
                sticky = if (casMode == 2) true else null,
                clientVersion = createWsVersion(casVersion),
                duration = 60 * 60 * 24L
            )
        }, report)

        val result = when (outcome) {
            is Outcome2.Success -> {
                // A null body, a missing createToken object or a missing token all end as
                // EMPTY_RESPONSE, while a present but empty token gives NO_VALID_DATA; only a
                // non-empty token succeeds.
                val token = outcome.result.body()?.createToken?.token
                if (token != null) {
                    if (TextUtils.isEmpty(token)) {
                        Outcome.Failure(ApiResult.AppError(CasError(CasErrorCode.EVENT_VALUE_ERROR_NO_VALID_DATA)))
                    } else {
                        Outcome.Success(token)
                    }
                } else {
                    Outcome.Failure(ApiResult.AppError(CasError(CasErrorCode.EVENT_VALUE_ERROR_EMPTY_RESPONSE)))
                }
            }

            is Outcome2.PartialOutcome -> {
                // A 401 is reported as an invalid CAS secret without reading the error body.
                if (outcome.result.code() == 401) {
                    Outcome.Failure(ApiResult.WsError(CasError(CasErrorCode.INVALID_CAS_SECRET)))
                } else {
                    // Accès à l'errorBody et à son parse
                    try {
                        val errorBody = outcome.result.errorBody() ?: null

                        if (errorBody != null) {
                            // The error body is parsed with the same response model. A code gives
                            // a WsError built from code and message, a createToken without a code
                            // keeps the original error, and no createToken object gives
                            // EMPTY_ERROR_BODY. Malformed JSON is caught below and becomes
                            // NO_VALID_JSON with the original exception attached.
                            val createToken =
                                Gson().fromJson(errorBody.charStream(), CreateTokenResponse::class.java)?.createToken

                            if (createToken != null) {
                                val casErrorCode = createToken.code
                                if (casErrorCode != null) {
                                    Outcome.Failure(ApiResult.WsError(CasError.of(casErrorCode, createToken.message)))
                                } else {
                                    Outcome.Failure(outcome.error)
                                }
                            } else {
                                Outcome.Failure(ApiResult.AppError(CasError(CasErrorCode.EVENT_VALUE_ERROR_EMPTY_ERROR_BODY)))
                            }
                        } else {
                            Outcome.Failure(outcome.error)
                        }
                    } catch (ignored: JsonParseException) {
                        // do not let error propaged
                        Outcome.Failure(
                            ApiResult.WsError(
                                CasError(CasErrorCode.EVENT_VALUE_ERROR_NO_VALID_JSON),
                                exception = outcome.error.exception
                            )
                        )
                    }
                }
            }

            is Outcome2.Failure -> {
                // F5Exception and JsonParseException each map to their own WsError code while
                // keeping the exception; any other failure is passed on unchanged.
                if (outcome.error.exception is F5Exception) {
                    // do not let error propaged
                    Outcome.Failure(ApiResult.WsError(CasError(CasErrorCode.F5_EXCEPTION), exception = outcome.error.exception))
                } else if (outcome.error.exception is JsonParseException) {
                    // do not let error propaged
                    Outcome.Failure(ApiResult.WsError(CasError(CasErrorCode.EVENT_VALUE_ERROR_NO_VALID_JSON), exception = outcome.error.exception))
                } else {
                    Outcome.Failure(outcome.error)
                }
            }
        }
        // Runs for every path that reached the request, receiving the same report given to
        // wsSuspendCall and the mapped result rather than the raw outcome.
        eventRepositoryArg?.onReportResult(report, result)
        return result
    }
}
