/*
 * Wraps backend calls made through Retrofit into Outcome values and builds the query parameters
 * those calls share. Both call wrappers follow the same path. They may first stop early when the
 * profile token is blank while the session is valid. Otherwise they run wsSuspendCall and map its
 * success, partial and failure results. Each result is reported to the session repository's report
 * observer before it is returned. For partial results, the error body is read as JSON into
 * ErrorIxreVo, and a TOKEN_EXPIRED code logs the user out as a side effect.
 */
package app.network

import android.text.TextUtils
import app.analytics.EventLogger
import app.gaia.gen8.GaiaGen8DataServiceConfig
import app.model.ApiResult
import app.model.Outcome
import app.model.Outcome2
import app.model2.AppError
import app.parc.request.RequestReport
import app.parc.request.AnalyticsHelper.wsSuspendCall
import app.repository2.SessionRepository
import channel.dto.ProfileSession
import com.google.gson.Gson
import okhttp3.Headers
import gaia.model.ErrorIxreVo
import retrofit2.Response
import org.slf4j.Logger
import org.slf4j.LoggerFactory

object GaiaWsUtils {

    private val logger: Logger = LoggerFactory.getLogger(GaiaWsUtils::class.java)

    /**
     * Always passes false for both flags, so only app, device, operator and noTracking are sent
     * and the user profile is never loaded.
     */
    suspend fun buildCommonQueryParamsWithDefaults(
        gen8Config: GaiaGen8DataServiceConfig,
        sessionRepository: SessionRepository
    ): Map<String, String> {
        return buildCommonQueryParams(gen8Config, sessionRepository, withToken = false, withProfileId = false)
    }

    suspend fun buildCommonQueryParams(
        gen8Config: GaiaGen8DataServiceConfig,
        sessionRepository: SessionRepository,
        userInfoDto: ProfileSession? = null,
        withToken: Boolean,
        withProfileId: Boolean
    ): Map<String, String> {
        val params = hashMapOf<String, String>()
        params["app"] = gen8Config.app
        params["device"] = gen8Config.device
        // operator carries the session token, and noTracking is the string "true" or "false" taken
        // from offline mode.
        params["operator"] = sessionRepository.getSessionToken()
        params["noTracking"] = sessionRepository.isOfflineMode().toString()
        // Returning here means getUserProfile is only called when token or profileId is requested.
        if (!withToken && !withProfileId) return params
        // A profile passed in by the caller is used instead of the stored one.
        val profile = userInfoDto ?: sessionRepository.getUserProfile()
        // An empty token or profileId is left out rather than sent as an empty value.
        if (withToken && profile.token.isNotEmpty()) {
            params["token"] = profile.token
        }
        if (withProfileId && profile.profileId.isNotEmpty()) {
            params["profileId"] = profile.profileId
        }
        return params
    }

    // Method to parse max-age from headers
    private fun parseMaxAge(headers: Headers): Int {
        val cacheControlHeader = headers["Cache-Control"]
        // Only a header that starts with max-age= is read. "max-age=300" gives 300, while "public,
        // max-age=60" fails the prefix check and "max-age=60, private" fails the digits check, so
        // both give 0.
        if (cacheControlHeader?.startsWith("max-age=", ignoreCase = true) == true) {
            val maxAgeStr = cacheControlHeader.substringAfter("max-age=")
            if (TextUtils.isDigitsOnly(maxAgeStr)) {
                return maxAgeStr.toInt()
            }
        }
        return 0
    }

    suspend fun <T : Any> gen8WsSuspendCall(
        checkToken: Boolean,
        report: RequestReport,
        call: suspend () -> Response<T>,
        callback: SessionRepository
    ): Outcome<T, ApiResult<AppError>> {
        if (checkToken) {
            val token = callback.getUserProfile().token
            // A blank token stops the call only when the session is still valid; with an invalid
            // session the call goes ahead without a token.
            if (token.isBlank() && callback.isSessionValid()) {
                EventLogger.logEvent(callback.reportObserver,"abort_empty_token", report.serviceName)
                // This early return skips onReportResult, so the observer only gets the logged
                // abort_empty_token event.
                return Outcome.Failure(ApiResult.AppError(AppError.MessageError("abort_empty_token")))
            }
        }
        val outcome = wsSuspendCall(call, report)
        val toStore = when (outcome) {
            is Outcome2.Success -> {
                val body = outcome.result.body()
                // A successful response whose body is null is turned into an empty_body failure.
                if (body != null) {
                    Outcome.Success(body)
                } else {
                    Outcome.Failure(ApiResult.AppError(AppError.MessageError("empty_body")))
                }
            }
            is Outcome2.PartialOutcome -> {
                val errorBody = outcome.result.errorBody()
                // Without an error body, the error already built by wsSuspendCall is passed
                // through.
                if (errorBody == null) {
                    Outcome.Failure(outcome.error)
                } else {
                    try {
                        // Any exception while parsing falls back to outcome.error, so a body that
                        // is not JSON still yields a failure.
                        val error = Gson().fromJson(errorBody.charStream(), ErrorIxreVo::class.java)
                        // The max-device case keeps only the user message and does not reach the
                        // TOKEN_EXPIRED logout check.
                        if (error.appExceptionId == "GAIA_MAX_DEVICE") {
                            Outcome.Failure(ApiResult.WsError(AppError.MaxDeviceError(error.userMessage.orEmpty())))
                        } else {
                            if (error.internalCode == "TOKEN_EXPIRED") {
                                // Logout runs before the failure is returned, so the caller
                                // receives the error after the session has been cleared.
                                callback.logout()
                            }
                            Outcome.Failure(ApiResult.WsError(AppError.CodedError(error.internalCode.orEmpty(),error.userMessage.orEmpty(), error.userCode.orEmpty(), error.appExceptionId.orEmpty())))
                        }
                    } catch (e: Exception) {
                        Outcome.Failure(outcome.error)
                    }
                }
            }
            is Outcome2.Failure -> Outcome.Failure(outcome.error)
        }
        // Every result that reached wsSuspendCall is reported, including empty_body and parsed
        // error failures.
        callback.reportObserver.onReportResult(report, toStore)
        return toStore
    }

    suspend fun <T : Any> gen8WsSuspendCallWithCacheControl(
        report: RequestReport,
        withToken: Boolean,
        call: suspend () -> Response<T>,
        callback: SessionRepository
    ): Outcome<CacheControlData<T>, ApiResult<AppError>> {
        if (withToken) {
            val token = callback.getUserProfile().token
            if (token.isBlank() && callback.isSessionValid()) {
                EventLogger.logEvent(callback.reportObserver, "abort_empty_token", report.serviceName)
                return Outcome.Failure(ApiResult.AppError(AppError.MessageError("abort_empty_token")))
            }
        }
        val outcome = wsSuspendCall(call, report)
        val toStore = when (outcome) {
            is Outcome2.Success -> {
                val response = outcome.result
                val body = response.body()
                if (body != null) {
                    // maxAge is 0 when the header is absent or cannot be read, which gives the
                    // caller no cache lifetime.
                    val maxAge = parseMaxAge(response.headers())
                    Outcome.Success(CacheControlData(body, maxAge))
                } else {
                    Outcome.Failure(ApiResult.AppError(AppError.MessageError("empty_body")))
                }
            }
            is Outcome2.PartialOutcome -> {
                val errorBody = outcome.result.errorBody()
                if (errorBody == null) {
                    Outcome.Failure(outcome.error)
                } else {
                    try {
                        val error = Gson().fromJson(errorBody.charStream(), ErrorIxreVo::class.java)
                        // Unlike gen8WsSuspendCall, there is no GAIA_MAX_DEVICE branch here, so
                        // that error comes back as a CodedError.
                        if (error.internalCode == "TOKEN_EXPIRED") {
                            callback.logout()
                        }
                        Outcome.Failure(
                            ApiResult.WsError(
                                AppError.CodedError(
                                error.internalCode.orEmpty(),
                                error.userMessage.orEmpty(),
                                error.userCode.orEmpty(),
                                error.appExceptionId.orEmpty()))
                        )
                    } catch (e: Exception) {
                        Outcome.Failure(outcome.error)
                    }
                }
            }
            is Outcome2.Failure -> Outcome.Failure(outcome.error)
        }
        callback.reportObserver.onReportResult(report, toStore)
        return toStore
    }

     /**
      * Joins three substring checks, and at each step the first match wins. For example,
      * "api-int.tvplay.example" gives "gaia" + "int" + "_rbp" = "gaiaint_rbp", while a host with
      * "cdn." and "-stb" but no environment marker gives "cdn_stb".
      */
     fun getEndPointSuffix(endPoint: String): String =
         (if (endPoint.contains("cdn.")) "cdn" else "gaia") +
         (if (endPoint.contains("-fut.")) "fut" else if (endPoint.contains("-dev.")) "dev" else if (endPoint.contains("-int.")) "int" else "")+
         if (endPoint.contains("tvplay.example")) "_rbp" else if (endPoint.contains("-stb")) "_stb" else ""

}
