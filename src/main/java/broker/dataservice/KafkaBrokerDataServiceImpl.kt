/*
 * Sends live and VOD audience reports to the broker over HTTP as a PlaybackReporter. Each report
 * method checks its enable flag in the config, builds parameters through KafkaBrokerUtils from the
 * config, auth source and callback, then picks the NODH or apps endpoint using the matching Nodh
 * flag. A non-successful response goes through handleErrorResponse, and an IOException goes
 * straight to callback.handleError. Both report paths share one HTTP client and one lazily built
 * web service.
 */
package broker.dataservice

import live.ws.UserAgentInterceptor
import app.playback2.AsyncStringSource
import app.playback2.AudienceReportType
import app.playback2.DrmSystem
import app.playback2.MediaType
import app.playback2.PlaybackReporter
import app.playback2.TransportType
import app.playback2.VideoType
import com.dalrera.android.tv.broker.ws.KafkaBrokerReportApiWebService
import java.io.IOException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import org.slf4j.LoggerFactory

/**
 * Reports live and VOD audience to the KafkaBroker server.
 */
class KafkaBrokerDataServiceImpl internal constructor(
    private val config: KafkaBrokerDataServiceConfig,
    private val authentCallback: AsyncStringSource,
    private val callback: DataServiceCallback
) : PlaybackReporter {

    /**
     * Runs once, at construction. newBuilder copies the host's uncached client, so the user-agent
     * interceptor goes only on this module's copy and the host's instance is left unchanged.
     */
    private val httpClient = callback.createHttpClient(false)
        .newBuilder()
        .addInterceptor(UserAgentInterceptor(config.userAgent))
        .build()

    @Suppress("EXPERIMENTAL_API_USAGE")
    private val retrofitLazy = lazy {
        // Built on first report, not at construction. An invalid endpoint makes Retrofit throw
        // IllegalArgumentException here, which is not an IOException, so the report methods do not
        // catch it.
        Retrofit.Builder()
            .baseUrl(config.endpoint)
            .addConverterFactory(GsonConverterFactory.create())
            .client(httpClient)
            .build()
    }

    @Suppress("EXPERIMENTAL_API_USAGE")
    private val kafkaBrokerWebServiceLazy = lazy {
        retrofitInstance.create(KafkaBrokerReportApiWebService::class.java)
    }

    /**
     * Declaration order does not matter: both are lazy delegates, and retrofitInstance is resolved
     * the first time this service is read.
     */
    private val kafkaBrokerWebService: KafkaBrokerReportApiWebService by kafkaBrokerWebServiceLazy
    private val retrofitInstance: Retrofit by retrofitLazy

    private suspend fun handleErrorResponse(serviceName: AudienceReportType, response: Response<Unit>) {
        // With a readable error body, its text becomes the message. If reading the body throws,
        // that IOException is reported instead. With no body, a 503 gives Exception("Code=503")
        // and handleError receives 503.
        val exception = response.errorBody()
            ?.let {
                try {
                    Exception(it.string())
                } catch (exception: IOException) {
                    exception
                }
            }
            ?: Exception("Code=${response.code()}")

        callback.handleError(serviceName, exception, response.code())
    }

    override suspend fun reportVodAudience(
        contentId: String?,
        groupId: String?,
        contentStoreId: String?,
        offerId: String?,
        positionMs: Long?,
        durationMs: Long?,
        videoType: VideoType?,
        transportType: TransportType?,
        encryptionType: DrmSystem?,
        mediaType: MediaType?,
        sequenceNumber: Int?,
        streamingSourceUrl: String?,
        subtitleTrack: String?,
        audioTrack: String?,
        bitrate: Int?,
        shouldUpdateContinueWatching: Boolean
    ) {

        // Returns before building parameters, so no callbacks are queried while VOD audience is
        // disabled.
        if (!config.vodAudienceEnabled) {
            return
        }

        // Failures while building parameters happen outside the try below and propagate to the
        // caller.
        val params = KafkaBrokerUtils.getAudAppsParameters(
            config,
            authentCallback,
            callback,
            contentId = contentId,
            groupId = groupId,
            contentStoreId = contentStoreId,
            offerId = offerId,
            positionMs = positionMs,
            durationMs = durationMs,
            videoType = videoType,
            transportType = transportType,
            encryptionType = encryptionType,
            mediaType = mediaType,
            sequenceNumber = sequenceNumber,
            streamingSourceUrl = streamingSourceUrl,
            subtitleTrack = subtitleTrack,
            audioTrack = audioTrack,
            bitrate = bitrate
        )

        try {
            // Both endpoints take the same parameter object; only the target differs.
            val response = if (config.vodAudienceNodh) {
                kafkaBrokerWebService.audNodh(params)
            } else {
                kafkaBrokerWebService.audApps(params)
            }

            if (response.isSuccessful) {
                // Unlike Live, VOD flushes the Continue Watching once the broker accepted the report.
                if (shouldUpdateContinueWatching) {
                    callback.flush()
                }
            } else {
                handleErrorResponse(AudienceReportType.ReportVodAudience, response)
            }
        } catch (e: IOException) {
            // No response exists here, so httpResponseCode keeps its null default.
            callback.handleError(AudienceReportType.ReportVodAudience, e)
        }
    }

    override suspend fun reportLiveAudience(
        channelName: String?,
        channelServiceId: String?,
        channelLogicalNumber: Int?,
        groupId: String?,
        videoType: VideoType?,
        transportType: TransportType?,
        encryptionType: DrmSystem?,
        sequenceNumber: Int?,
        streamingSourceUrl: String?,
        subtitleTrack: String?,
        audioTrack: String?,
        bitrate: Int?,
        lastZappingDelay: Long?
    ) {
        // Returns before any parameter building or network call while live audience is disabled.
        if (!config.liveAudienceEnabled) {
            return
        }

        // Arguments are positional, unlike the named ones on the VOD path, so their order must
        // match getLiveAppsParameters exactly.
        val params = KafkaBrokerUtils.getLiveAppsParameters(
            config,
            authentCallback,
            callback,
            channelName,
            channelServiceId,
            channelLogicalNumber,
            groupId,
            videoType,
            transportType,
            encryptionType,
            sequenceNumber,
            streamingSourceUrl,
            subtitleTrack,
            audioTrack,
            bitrate,
            lastZappingDelay
        )

        try {
            val response = if (config.liveAudienceNodh) {
                kafkaBrokerWebService.liveNodh(params)
            } else {
                kafkaBrokerWebService.liveApps(params)
            }

            // A successful live report triggers no Continue Watching flush.
            if (!response.isSuccessful) {
                handleErrorResponse(AudienceReportType.ReportLiveAudience, response)
            }
        } catch (e: IOException) {
            callback.handleError(AudienceReportType.ReportLiveAudience, e)
        }
    }

    companion object {
        private val logger = LoggerFactory.getLogger(KafkaBrokerDataServiceImpl::class.java)
    }
}
