/*
 * Sends realtime usage reports to the report-usage endpoint through Retrofit and turns the
 * three-way call result into a success or a failure. The Retrofit client and the service are built
 * lazily from SunRepositoryConfig on first use. The client uses a Gson converter with custom tag
 * serializers, a base URL chosen from the settings' retryPolicy, and either the supplied OkHttp
 * builder or a new one. rtReportUsage gathers the OS name, application id and device id, and stops
 * before any request if either of the first two is missing. Partial outcomes and failures are both
 * reported as web-service events before the error is returned.
 */
package sun.ws

import app.config5.SunRepositoryConfig
import app.error3.AppError
import app.model.ApiResult
import app.model.Outcome
import app.model.Outcome2
import app.model.SunConf
import app.parc.request.AnalyticsHelper
import app.services.core.EventReporterProvider
import app.services.core.StringIds
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.core.database.BundleTypeAdapterFactory
import com.dalrera.android.services.core.internal.data.Tag
import com.dalrera.android.services.core.internal.data.report.ReportUsageResponse
import com.dalrera.android.services.core.remote.api.SunService
import com.dalrera.android.services.core.remote.gson.TagSerializer
import com.dalrera.android.services.core.ws.model.RTReportUsageIxreVo
import com.dalrera.android.services.core.ws.model.RTTags
import com.dalrera.android.services.core.ws.model.RealtimeTagSerializer
import com.google.gson.GsonBuilder
import endpoint.EndpointResolver
import okhttp3.Credentials
import okhttp3.OkHttpClient
import org.slf4j.LoggerFactory
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * SunWsProvider
 *
 * Groupe les accès aux WS SUN de la SDK.
 *
 * @param sunRepositoryConfig Configuration de la couche Data Retrofit avec SUN
 */
internal class SunWsProvider(private val sunRepositoryConfig: SunRepositoryConfig) {
    /**
     * Kotlin's default lazy is synchronized, so this is built once, on the first sunWebService
     * access. serializeNulls writes null fields as JSON null instead of omitting them.
     * SunConfDefault uses EndpointResolver.resolve(0), while SunConf.Other supplies its own URL.
     * Retrofit's baseUrl rejects a URL whose path does not end with "/".
     */
    private val retrofitInstance: Retrofit by lazy {
        // Config retrofit builder
        val builder: Retrofit.Builder = Retrofit.Builder()
                .addConverterFactory(
                        GsonConverterFactory.create(
                                GsonBuilder()
                                        .serializeNulls()
                                        .registerTypeAdapterFactory(BundleTypeAdapterFactory())
                                        .registerTypeAdapter(Tag::class.java, TagSerializer())
                                        .registerTypeAdapter(RTTags::class.java, RealtimeTagSerializer())
                                        .create()
                        )
                )

        // Define API url
        val apiUrl: String = when (val conf = sunRepositoryConfig.dalreraApplicationSettings.retryPolicy) {
            is SunConf.SunConfDefault -> EndpointResolver.resolve(0)
            is SunConf.Other -> conf.url
        }

        // Configure okhttp
        val okhttpBuilder: OkHttpClient.Builder = sunRepositoryConfig.okHttpClient ?: OkHttpClient.Builder()

        // Build retrofit
        builder.baseUrl(apiUrl)
                .client(okhttpBuilder.build())
                .build()
    }

    /**
     * Accessing this forces retrofitInstance to be built first.
     */
    private val sunWebService: SunService by lazy {
        retrofitInstance.create(SunService::class.java)
    }

    /**
     * RT Report usage de l'application
     */
    suspend fun rtReportUsage(
        model: RTReportUsageIxreVo,
    ): Outcome<ReportUsageResponse, ApiResult<AppError>> {

        // Device
        val deviceId: String? =
            sunRepositoryConfig.deviceRepository.collectDevice(applyPrivacyLevel = true).id
        // The device id is collected with the privacy level applied and may be null. It is passed
        // to the request without a check, unlike the OS name and the application id.
        val os = sunRepositoryConfig.osRepository.osInfo.name
        val applicationId = sunRepositoryConfig.applicationRepository.getApplicationInfo(withSdkVersion = false).id

        // Check params
        if(os == null || applicationId == null){
            // BadParameterError carries all three values so a caller can see which one was
            // missing. In this case no request is sent and no event is reported.
            return Outcome.Failure(
                ApiResult.AppError(
                    AppError.BadParameterError(
                        os,
                        applicationId,
                        deviceId
                    ),
                    null
                )
            )
        }

        val result = AnalyticsHelper.wsSuspendCall({
            // OkHttp's Credentials.basic builds a Basic header from the access token as user name
            // and the refresh token as password.
            sunWebService.rtReportUsage(
                Credentials.basic(sunRepositoryConfig.securityToken.getAccessToken(), sunRepositoryConfig.securityToken.getRefreshToken()),
                os,
                applicationId,
                deviceId,
                model
            )
        })

        // The context is used only to resolve the event type and key strings.
        val context = sunRepositoryConfig.dalreraApplicationSettings.context

        return when(result){
            is Outcome2.Success -> {
                // A Success whose body() is null is still turned into a failure, a WsError with an
                // empty EmptyError message.
                val rsp = result.result.body()
                when{
                    rsp != null -> Outcome.Success(rsp)
                    else -> Outcome.Failure(
                        ApiResult.WsError(
                            AppError.EmptyError("")
                        )
                    )
                }
            }
            is Outcome2.PartialOutcome -> {
                // The event value is the exception's simple class name, and the stack trace is cut
                // to its first 300 characters. It is marked explicit-report-only and does not
                // trigger a realtime tag upload.
                EventReporterProvider.getReporter().onEvent(
                    Event.builder()
                        .setType(context.getString(StringIds.wsEventType))
                        .setKey(context.getString(StringIds.wsPartialOutcomeKey))
                        .setValue(result.error.exception?.javaClass?.simpleName)
                        .setTriggerRealtimeTagsUpload(false)
                        .putVerboseKeyValue(
                            "stack",
                            Event.Builder.stackTraceOf(
                                result.error.exception
                            )?.take(300)
                        )
                        .setExplicitReportOnly(true)
                        .build()
                )
                // The error from the call is returned unchanged, so the caller sees the same error
                // whether or not reporting succeeded.
                Outcome.Failure(result.error)
            }
            is Outcome2.Failure -> {
                // This event matches the partial-outcome event above except for its key.
                EventReporterProvider.getReporter().onEvent(
                    Event.builder()
                        .setType(context.getString(StringIds.wsEventType))
                        .setKey(context.getString(StringIds.wsFailureKey))
                        .setValue(result.error.exception?.javaClass?.simpleName)
                        .setTriggerRealtimeTagsUpload(false)
                        .putVerboseKeyValue(
                            "stack",
                            Event.Builder.stackTraceOf(
                                result.error.exception
                            )?.take(300)
                        )
                        .setExplicitReportOnly(true)
                        .build()
                )
                // Returned the same way as a partial outcome, so callers cannot tell the two apart
                // from the result type.
                Outcome.Failure(result.error)
            }
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(SunWsProvider::class.java)
    }
}
