/*
 * Wraps a Retrofit device web service for listing and deleting devices, and turns each HTTP
 * response into an Outcome carrying ApiResult<DeviceError>. Both public calls go through
 * deviceWsSuspendCall, which first checks the session's access token, then runs the call through
 * AnalyticsHelper.wsSuspendCall and maps the three Outcome2 cases. The OkHttp client, the Retrofit
 * instance and the service proxy are built lazily, in that chain, on first use. The report name
 * prefix is computed eagerly at construction from the endpoint.
 */
package app.device.ws

import app.analytics.EventLogger
import app.device.DeviceError
import app.model.ApiResult
import app.model.Outcome
import app.model.Outcome2
import app.model.asgard.AsgardDeleteDeviceRequestIxreVo
import app.model.asgard.AsgardDeviceIxreVo
import app.model.asgard.AsgardErrorIxreVo
import app.parc.request.AnalyticsHelper
import app.parc.request.RequestReport
import app.network.UserAgentInterceptor
import com.dalrera.android.tv.device.ws.AsgardDeviceWebService
import com.google.gson.Gson
import device.dataservice.AsgardDeviceDataServiceConfig
import device2.SessionRepository
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class AsgardDeviceWsProvider(
        config: AsgardDeviceDataServiceConfig,
        private val callback: SessionRepository) {

    companion object {
        private val log: Logger = LoggerFactory.getLogger(AsgardDeviceWsProvider::class.java)
    }

    /**
     * Derives a builder from the session's client, requested without authentication checking, and
     * adds the user agent interceptor to that copy.
     */
    private val client: OkHttpClient by lazy {
        callback.getOkHttpClient(shouldCheckAuthentication = false)
                .newBuilder()
                .addInterceptor(UserAgentInterceptor(config.wsUserAgent))
                .build()
    }

    /**
     * An unusable endpoint makes Retrofit.Builder throw here on first access, not when the
     * provider is constructed.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
                .baseUrl(config.endpointAsgard)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }

    /**
     * Unlike the lazy members, this prefix is computed during construction and only reads the
     * endpoint string.
     */
    private val deviceNamePrefix: String = buildServiceName(config.endpointAsgard)

    private val asgardDeviceWebService: AsgardDeviceWebService by lazy {
        retrofit.create(AsgardDeviceWebService::class.java)
    }

    // Service name prefix: environment taken from the endpoint host, then the platform suffix
    private fun buildServiceName(endPoint: String) =
            "asgard" +
                    when {
                        // The first match wins, so "-fut." beats "-dev.". For example, an endpoint
                        // containing "-dev." and "-stb" gives "asgarddev_stb", and one with
                        // neither part gives just "asgard".
                        endPoint.contains("-fut.") -> "fut"
                        endPoint.contains("-dev.") -> "dev"
                        endPoint.contains("-int.") -> "int"
                        else -> ""
                    } +
                    when {
                        // "tvservice.example" is tested before "-stb", so a host containing both
                        // gets "_rbp".
                        endPoint.contains("tvservice.example") -> "_rbp"
                        endPoint.contains("-stb") -> "_stb"
                        else -> ""
                    }

    /**
     * Maps each web service result to a single Outcome type. Every path after the token check
     * hands its final mapped Outcome to the report observer.
     */
    private suspend fun <T> deviceWsSuspendCall(report: RequestReport, call: suspend () -> Response<T>): Outcome<T, ApiResult<DeviceError>> {
        if (callback.getAccessToken().isNullOrBlank()) {
            // Without a token the web service is not called and the result is not reported
            val message = if (callback.isLoggedIn()) "abort_empty_token" else "abort_not_authenticated"
            EventLogger.logEvent(callback.getReportObserver(), message, report.serviceName)
            return Outcome.Failure(
                    ApiResult.AppError(
                            DeviceError.MessageError(
                                    message
                            )
                    )
            )
        }
        return AnalyticsHelper.wsSuspendCall(call, report).let { wsOutcome ->

            when (wsOutcome) {
                is Outcome2.Success -> {
                    // A successful response with a null body becomes an AppError "empty_body"
                    // instead of a Success.
                    wsOutcome.result.body()?.let {
                        Outcome.Success(it)
                    } ?: Outcome.Failure(ApiResult.AppError(DeviceError.MessageError("empty_body")))
                }
                is Outcome2.PartialOutcome -> {
                    // Without an error body, the generic error produced by the helper is kept.
                    when (val errorBody = wsOutcome.result.errorBody()) {
                        null -> Outcome.Failure(wsOutcome.error)
                        else -> try {
                            // Missing JSON fields become empty strings. Any parse exception falls
                            // back to the helper's generic error.
                            val error = Gson().fromJson(errorBody.charStream(), AsgardErrorIxreVo::class.java)
                            val errorName = error.internalErrorName ?: ""
                            val errorMessage = error.userMessage ?: ""
                            val errorCode = error.userErrorCode ?: ""
                            Outcome.Failure(
                                    ApiResult.WsError(
                                            DeviceError.CodedError(errorName, errorMessage, errorCode)
                                    )
                            )
                        } catch (exception: Exception) {
                            Outcome.Failure(wsOutcome.error)
                        }
                    }
                }
                is Outcome2.Failure -> {
                    Outcome.Failure(wsOutcome.error)
                }
            }
        }.also {
            callback.getReportObserver().onReportResult(
                    report,
                    it
            )
        }
    }

    suspend fun getDevices(): Outcome<List<AsgardDeviceIxreVo>, ApiResult<DeviceError>> {
        // The token is read again when the call runs. The guard above has already rejected a null
        // or blank token at check time.
        return deviceWsSuspendCall(RequestReport("${deviceNamePrefix}_device_list_v2")) {
            asgardDeviceWebService.getDevices(token = callback.getAccessToken()
                    ?: "")
        }
    }

    /**
     * With prefix "asgarddev_stb", this is reported as "asgarddev_stb_device_delete_v2". The
     * success value is the response body, typed as Any.
     */
    suspend fun deleteDevice(label: String): Outcome<Any, ApiResult<DeviceError>> {
        return deviceWsSuspendCall(RequestReport("${deviceNamePrefix}_device_delete_v2")) {
            asgardDeviceWebService.deleteDevice(
                    request = AsgardDeleteDeviceRequestIxreVo(
                            label,
                            token = callback.getAccessToken() ?: ""
                    )
            )
        }
    }
}
