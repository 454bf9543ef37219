/*
 * Wraps two live-session web service calls, connect and verify access, in suspend functions that
 * return an Outcome holding either the response body or an ApiResult error. Each public call first
 * builds a request from config values plus the token and device id supplied by the
 * SessionRepository, and fails early with no network call if either is blank. Otherwise it names a
 * RequestReport after the service prefix, runs the Retrofit call through
 * AnalyticsHelper.wsSuspendCall, and maps the three Outcome2 cases to success, AppError or
 * WsError. The HTTP client, Retrofit instance and service are created lazily, in that order, on
 * the first call, and each result mapped there is passed to the repository's report observer.
 */
package app.welletix

import android.os.Bundle
import app.epg.service.LiveDataServiceConfig
import app.epg.service.isSuccess
import app.epg.service.toSessionDetails
import app.model.ApiResult
import app.model.Outcome
import app.model.Outcome2
import app.model.livesession.LiveSessionErrorIxreVo
import app.model.livesession.LiveSessionRequestIxreVo
import app.model.livesession.LiveSessionResponseIxreVo
import app.model.livesession.LiveSessionResult
import app.parc.request.AnalyticsHelper
import app.parc.request.RequestReport
import app.repository3.SessionRepository
import com.dalrera.android.tv.live.ws.session.AsgardLiveSessionWebService
import okhttp3.OkHttpClient
import live.ws.WelleTixUtils
import app.network.UserAgentInterceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import kotlin.coroutines.cancellation.CancellationException

/**
 * The repository provides the token, the device id, the base HTTP client and the report observer,
 * so it is queried on every request, not only at construction.
 */
class AsgardLiveSessionWsProvider(private val config: LiveDataServiceConfig, private val callback: SessionRepository) {

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(AsgardLiveSessionWsProvider::class.java)
    }

    /**
     * Used as the leading part of each report name, so both operations' reports share the same
     * service-specific prefix.
     */
    private val sessionPrefix: String = WelleTixUtils.buildServiceName("asgard", config.endpointAsgard)

    private val httpClient: OkHttpClient by lazy {
        // Built lazily on first use, from the client returned by getHttpClient(false), with the
        // configured user agent interceptor added.
        callback.getHttpClient(false).newBuilder().addInterceptor(UserAgentInterceptor(config.wsUserAgent)).build()
    }

    /**
     * Retrofit rejects a base URL that does not end in a slash; because this is lazy, that error
     * appears only when the service is first used inside a call lambda.
     */
    private val retrofitInstance: Retrofit by lazy {
        Retrofit.Builder()
                .baseUrl(config.endpointAsgard)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }

    /**
     * Asgard live session web service
     */
    private val asgardLiveSessionWebService: AsgardLiveSessionWebService by lazy { retrofitInstance.create(AsgardLiveSessionWebService::class.java) }

    /**
     * Copies the details of a rejected session into the report's key-value bundle, and does
     * nothing if the report has no bundle.
     */
    private fun putReportExtras(report: RequestReport, result: LiveSessionResult.LiveSessionDevicesResult) {
        val extras = report.kvStore
        extras?.let { bundle ->
            result.ttlChannelScds?.let {
                // Zero or negative TTL and waiting-delay values are left out of the bundle.
                if (it > 0) bundle.putString("ttlChannel", it.toString())
            }

            result.waitingDelayScds?.let {
                if (it > 0) bundle.putString("waitingDelay", it.toString())
            }

            // The elvis operator binds tighter than the comparison, so a null message counts as
            // length 0 and is skipped.
            if (result.errorMsg?.length?:0 > 0) {
                bundle.putString("errorMsg", result.errorMsg)
            }

            // Device keys are numbered from 1, so two devices give d1_nameDevice and
            // d2_nameDevice, then d1_app and d2_app, then d1_device and d2_device.
            result.devices.forEachIndexed { index, deviceModel ->
                val prefix = "d${index + 1}_nameDevice"
                bundle.putString(prefix, deviceModel.nameDevice)
            }

            result.devices.forEachIndexed { index, deviceModel ->
                val prefix = "d${index + 1}_app"
                bundle.putString(prefix, deviceModel.app)
            }

            result.devices.forEachIndexed { index, deviceModel ->
                val prefix = "d${index + 1}_device"
                bundle.putString(prefix, deviceModel.device)
            }
        }
    }

    /**
     * For example, a device name "Salon TV é" becomes "Salon_TV_".
     */
    private suspend fun createLiveSessionRequestIxreVo(channelId: String): Outcome<LiveSessionRequestIxreVo, ApiResult<LiveSessionResult>> {
        // Strip non-ASCII characters and replace spaces with underscores
        val nameDevice = config.deviceName.replace("[^\\p{ASCII}]+".toRegex(), "").replace(' ', '_')

        val token = callback.getToken()
        val ascId = callback.getDeviceId()

        // The token is checked first, so when both the token and the device id are blank the
        // result is BadTokenResult.
        if (token.isNullOrBlank()) {
            return Outcome.Failure(ApiResult.AppError(LiveSessionResult.BadTokenResult))
        } else if (ascId.isNullOrBlank()) {
            return Outcome.Failure(ApiResult.AppError(LiveSessionResult.BadAscIdResult))
        } else {
            return Outcome.Success(LiveSessionRequestIxreVo(
                    channelId,
                    config.deviceId,
                    ascId,
                    token,
                    nameDevice,
                    config.app,
                    config.device
            ))
        }
    }

    /**
     * Maps one web service call to an Outcome and reports it; a normal result goes to the observer
     * exactly once.
     */
    private suspend fun liveSessionWsSuspendCall(report: RequestReport,
                                                 call: suspend () -> Response<LiveSessionResponseIxreVo>): Outcome<LiveSessionResponseIxreVo,ApiResult<LiveSessionResult>> {

        return try {
            AnalyticsHelper.wsSuspendCall(call, report)
                    .let { result ->
                        when (result) {
                            is Outcome2.Success -> {
                                result.result.body()?.let { info ->
                                    if (info.returnCode.isSuccess()) {
                                        Outcome.Success(info)
                                    } else {
                                        Outcome.Failure(ApiResult.AppError(LiveSessionResult.MessageError("${result.result.code()}:${info.returnCode}")))
                                    }
                                } ?: kotlin.run {
                                    Outcome.Failure(ApiResult.AppError(LiveSessionResult.MessageError("empty_body")))
                                }
                            }
                            is Outcome2.PartialOutcome -> {
                                // A partial outcome with an error body is parsed as session error
                                // details, which are written to the report extras before the
                                // WsError is returned, so the observer sees them.
                                result.result.errorBody()?.let { errorBody ->
                                    try {
                                        val errorInfo = com.google.gson.Gson().fromJson(errorBody.charStream(), LiveSessionErrorIxreVo::class.java)
                                        val sessionDetails = errorInfo.toSessionDetails()
                                        putReportExtras(report, sessionDetails)
                                        Outcome.Failure(ApiResult.WsError(sessionDetails))
                                    } catch (io: Exception) {
                                        Outcome.Failure(result.error)
                                    }
                                } ?: kotlin.run {
                                    Outcome.Failure(result.error)
                                }
                            }
                            is Outcome2.Failure -> Outcome.Failure(result.error)
                        }
                    }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine stops normally; this skips the observer
            // notification below.
            throw e
        } catch (e: Exception) {
            // Other exceptions thrown here become an AppError instead of propagating. A null message
            // becomes "exception".
            Outcome.Failure(ApiResult.AppError(LiveSessionResult.MessageError(e.message ?: "exception")))
        }.also {
            // Runs after the try expression, so the observer also receives the caught-exception
            // failures.
            callback.getReportObserver().onReportResult(report, it)
        }
    }

    suspend fun connectV2(channelId: String): Outcome<LiveSessionResponseIxreVo,ApiResult<LiveSessionResult>> {
        val model = createLiveSessionRequestIxreVo(channelId)
        // A blank token or device id returns at once, with no report and no observer notification.
        when (model) {
            is Outcome.Success -> {
                val reportName = "${sessionPrefix}_session_connect_v2"
                val extras = Bundle().apply {
                    putString("channelId", channelId)
                }
                // The report carries the channel id; putReportExtras may add more keys to the same
                // bundle later.
                return liveSessionWsSuspendCall(RequestReport(reportName, extras)) {
                    return@liveSessionWsSuspendCall asgardLiveSessionWebService.connectV2(model.value)
                }
            }
            is Outcome.Failure -> return Outcome.Failure(model.error)
        }
    }

    /**
     * Follows the same steps as connectV2 and differs only in the report name and the service
     * method it calls.
     */
    suspend fun verifyAccessV2(channelId: String): Outcome<LiveSessionResponseIxreVo,ApiResult<LiveSessionResult>> {
        val model = createLiveSessionRequestIxreVo(channelId)
        when (model) {
            is Outcome.Success -> {
                val reportName = "${sessionPrefix}_session_verify_access_v2"
                val extras = Bundle().apply {
                    putString("channelId", channelId)
                }
                return liveSessionWsSuspendCall(RequestReport(reportName, extras)) {
                    return@liveSessionWsSuspendCall asgardLiveSessionWebService.verifyAccessV2(model.value)
                }
            }
            is Outcome.Failure -> return Outcome.Failure(model.error)
        }
    }
}
