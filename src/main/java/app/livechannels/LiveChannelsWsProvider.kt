/*
 * Fetches live channel lists and restart streams from a Retrofit web service and returns each
 * result as an Outcome holding either the data or an ApiResult error. The HTTP client, the
 * Retrofit instance and the service proxy are built lazily, each from the previous one, so none of
 * them exists until the first request. Both requests first check the session token, then run
 * through WelleTixUtils.welleTixSuspendCall with a RequestReport named from serviceName plus a
 * per-call suffix.
 */
package app.livechannels

import app.analytics.EventLogger
import app.epg.service.LiveDataServiceConfig
import app.model2.AppError
import app.model.ApiResult
import app.model.Outcome
import app.parc.request.RequestReport
import app.repository3.SessionRepository
import app.restrictions.ChannelIxreVo
import app.restrictions.RestartStreamsIxreVo
import com.dalrera.android.tv.live.ws.channels.DaltevelLiveChannelsWebService
import live.ws.WelleTixUtils
import app.network.UserAgentInterceptor
import org.slf4j.LoggerFactory
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class LiveChannelsWsProvider(
    private val config: LiveDataServiceConfig,
    private val callback: SessionRepository,
) {

    companion object {
        private val LOG = LoggerFactory.getLogger(LiveChannelsWsProvider::class.java)
    }

    /**
     * Read at construction, so config.endpointDaltevel must be set before this class is created;
     * each request appends a suffix such as "_service_list_v2" to it for its report name.
     */
    val serviceName = WelleTixUtils.buildServiceName("daltevel", config.endpointDaltevel)

    // Derived from the session's shared client, with the web service user agent added
    private val httpClient by lazy {
        callback.getHttpClient(false)
            .newBuilder()
            .addInterceptor(UserAgentInterceptor(config.wsUserAgent))
            .build()
    }
    /**
     * Retrofit's baseUrl rejects a URL whose path does not end in "/", so a bad endpoint throws on
     * the first request, not at construction.
     */
    private val retrofitInstance: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(config.endpointDaltevel)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
    private val daltevelLiveChannelsWebService: DaltevelLiveChannelsWebService by lazy {
        retrofitInstance.create(DaltevelLiveChannelsWebService::class.java)
    }

    suspend fun getChannels(): Outcome<List<ChannelIxreVo>, ApiResult<AppError>> {
        val serviceNameState = serviceName + "_service_list_v2"
        val token = callback.getToken()

        // The call is aborted only when the token is blank while the session still counts as
        // valid; with an invalid session the request goes ahead without a token. On abort the
        // event is logged and no network call is made.
        if (token.isNullOrBlank() && callback.isSessionValid()) {
            EventLogger.logEvent(callback.getReportObserver(), "abort_empty_token", serviceNameState)
            return Outcome.Failure(ApiResult.AppError(AppError.MessageError("abort_empty_token")))
        }

        // Try the revision-specific channel list first, fall back to the full list
        config.revisionId?.let { networkRevisionId ->
            WelleTixUtils.welleTixSuspendCall(
                report = RequestReport(serviceNameState),
                call = {
                    daltevelLiveChannelsWebService.getChannelsFromRevision(
                        networkRevisionId,
                        WelleTixUtils.buildQueryParams(config, callback, true, false)
                    )
                },
                callback = callback
            )?.let {
                // This returns from getChannels itself. Only a null result falls through to the
                // full list; any non-null Outcome, a Failure included, is returned without trying
                // the full list.
                return it
            }
        }

        return WelleTixUtils.welleTixSuspendCall(
            report = RequestReport(serviceNameState),
            call = {
                daltevelLiveChannelsWebService.getChannels(
                    WelleTixUtils.buildQueryParams(config, callback, true, false)
                )
            },
            callback = callback
        )
    }

    /**
     * Uses the same token guard as getChannels but has no fallback call, so its single
     * welleTixSuspendCall result is returned as is.
     */
    suspend fun getRestartStreams(startOverId: String, startTimestamp: Long, endTimestamp: Long?): Outcome<RestartStreamsIxreVo, ApiResult<AppError>> {
        val serviceNameState = serviceName + "_restart_v2"
        val token = callback.getToken()
        if (token.isNullOrBlank() && callback.isSessionValid()) {
            EventLogger.logEvent(callback.getReportObserver(), "abort_empty_token", serviceNameState)
            return Outcome.Failure(ApiResult.AppError(AppError.MessageError("abort_empty_token")))
        }

        // Unlike the channel list, these query params are built with isCurrentTime = true. A null
        // endTimestamp is passed on unchanged as endTimestamp.
        return WelleTixUtils.welleTixSuspendCall(
            report = RequestReport(serviceNameState),
            call = {
                daltevelLiveChannelsWebService.getRestartStreams(
                    startOverId,
                    startTimestamp,
                    endTimestamp = endTimestamp,
                    WelleTixUtils.buildQueryParams(config, callback, true, true)
                )
            },
            callback = callback
        )
    }
}
