package app.network.cookie

import android.content.Context
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.util.Util
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.TransferListener
import androidx.media3.datasource.cronet.CronetDataSource
import androidx.media3.datasource.cronet.CronetUtil
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.dash.DefaultDashChunkSource
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.smoothstreaming.DefaultSsChunkSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import app.media.format.toMediaItem
import app.network.cookie.MediaSourceFactoryCallback.HttpStack
import bandwidth.BandwidthMeter2
import com.dalrera.android.tv.v2.model.MediaStream
import java.util.concurrent.Executors
import org.slf4j.LoggerFactory
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource

/**
 * Builds Media3 [MediaSource] instances.
 *
 * Resolves the streaming protocol for a given [MediaStream]. Supports HLS, DASH,
 * SmoothStreaming, and progressive sources, with DRM integration
 * via [DrmSessionProvider].
 *
 * Uses [MediaSourceFactoryCallback] to choose the underlying HTTP stack
 * (OkHttp, Cronet, or native) and initialize HTTP and data source factories.
 */
class StreamMediaSourceFactory(
    private val context: Context,
    private val mediaSourceFactoryCallback: MediaSourceFactoryCallback,
    private val drmFactory: DrmSessionProvider,
    private val bandwidthMeter: BandwidthMeter2?
) : MediaSource.Factory {

    companion object {
        private val logger = LoggerFactory.getLogger(StreamMediaSourceFactory::class.java)

        private val cronetExecutor by lazy { Executors.newSingleThreadExecutor() }
    }

    /**
     * OkHttp uses the client configured by the DRM provider. Cronet falls back to the default HTTP
     * stack when no engine can be built. The native stack never receives the transfer listener.
     */
    private fun createHttpDataSourceFactory(listener: TransferListener?): HttpDataSource.Factory {
        val httpStack = mediaSourceFactoryCallback.getHttpStack()
        val httpFactory: HttpDataSource.Factory? = when (httpStack) {
            HttpStack.OK_HTTP -> OkHttpDataSource.Factory(
                drmFactory.configureOkHttpClient(mediaSourceFactoryCallback.getHttpClientBuilder())
            ).setUserAgent(mediaSourceFactoryCallback.getUserAgent()).setTransferListener(listener)

            HttpStack.CRONET -> {
                // Prefer the Cronet provider from Google Play Services
                val cronetEngine = CronetUtil.buildCronetEngine(
                    context, mediaSourceFactoryCallback.getUserAgent(), true
                )
                // All Cronet factories share one single-thread executor.
                if (cronetEngine != null) {
                    CronetDataSource
                        .Factory(cronetEngine, cronetExecutor)
                        .setTransferListener(listener)
                } else null
            }

            HttpStack.NATIVE -> DefaultHttpDataSource
                .Factory()
                .setUserAgent(mediaSourceFactoryCallback.getUserAgent())
        }
        // Reached only when no Cronet engine is available. This fallback has no transfer listener.
        return httpFactory ?: DefaultHttpDataSource.Factory()
            .setUserAgent(mediaSourceFactoryCallback.getUserAgent())
    }

    /**
     * Builds a media source for the specified [MediaStream], starting from the
     * specified [MediaItem] when there is one.
     *
     * DRM is provided via [SsMediaSource.Factory.setDrmSessionManagerProvider],
     * [DashMediaSource.Factory.setDrmSessionManagerProvider] and
     * [HlsMediaSource.Factory.setDrmSessionManagerProvider].
     */
    private fun buildMediaSource(stream: MediaStream, mediaItem: MediaItem?): MediaSource? {
        // Without a stream URI, media source cannot be built
        if (stream.streamUri == null) return null

        // The bandwidth meter is the transfer listener here. The manifest factories below pass
        // null, so only chunk and progressive loads reach it.
        val httpDataSource = createDataSourceFactory(bandwidthMeter)
        /**
         * [DefaultDataSource] is in charge of dispatching to an [HttpDataSource]
         * the data required to perform a request to a certain `Url`.
         */
        val dataSourceFactory = DefaultDataSource.Factory(context, httpDataSource)

        /**
         * Starts from the specified media item if any, otherwise from the stream
         */
        val buildable = mediaItem?.buildUpon() ?: stream.toMediaItem()

        // DASH streams go through the callback first. Unknown protocols are loaded as progressive
        // media, without the DRM provider.
        return when (resolveStreamProtocol(stream)) {

            MediaStream.StreamProtocol.HLS -> HlsMediaSource
                .Factory(dataSourceFactory)
                .setDrmSessionManagerProvider(drmFactory)
                .createMediaSource(buildable.build())

            // The second factory loads manifests without a transfer listener.
            MediaStream.StreamProtocol.SS -> SsMediaSource.Factory(
                // [DefaultSsChunkSource.Factory], which wraps the provided [DataSource.Factory] to
                // produce [DefaultSsChunkSource] instances.
                DefaultSsChunkSource.Factory(dataSourceFactory),
                createDataSourceFactory(/* listener = */ null)
            ).setDrmSessionManagerProvider(drmFactory)
                .createMediaSource(buildable.build())

            // If the callback throws MediaSourceException, a default DASH source is built instead.
            // Any other exception propagates. The callback receives only the stream, so the media
            // item is not used on that path.
            MediaStream.StreamProtocol.DASH -> {
                try {
                    // Let the callback create the media source first
                    mediaSourceFactoryCallback.createStreamSource(stream)

                } catch (e: MediaSourceFactoryCallback.MediaSourceException) {

                    val dashSource = DashMediaSource
                        .Factory(
                            DefaultDashChunkSource.Factory(dataSourceFactory),
                            createDataSourceFactory(/* listener = */ null)
                        )
                        .setDrmSessionManagerProvider(drmFactory)

                    // The live target offset is set only on this fallback path.
                    dashSource.createMediaSource(
                        buildable.setLiveConfiguration(
                            MediaItem.LiveConfiguration.Builder()
                                .setTargetOffsetMs(mediaSourceFactoryCallback.getTargetOffsetMs())
                                .build()
                        ).build()
                    )
                }
            }

            else -> ProgressiveMediaSource
                .Factory(dataSourceFactory)
                .createMediaSource(buildable.build())
        }
    }

    /**
     * Configure the factory that will be used to create [DataSource]
     * to dispatch to an [HttpDataSource.Factory] the data required to perform a request
     * to a certain `Url`.
     */
    private fun createDataSourceFactory(listener: TransferListener?): DataSource.Factory {
        // The listener goes to both the HTTP factory and the wrapping factory. With null, neither
        // gets one.
        return DefaultDataSource.Factory(
            context, createHttpDataSourceFactory(listener)
        ).apply {
            if (listener != null) setTransferListener(listener)
        }
    }

    /**
     * Returns the specific stream protocol that will be used for stream loading,
     * based on [MediaStream.streamProtocol], otherwise it is inferred using
     * [Util.inferContentType].
     */
    private fun resolveStreamProtocol(stream: MediaStream): MediaStream.StreamProtocol {
        val protocol = stream.streamProtocol
        // Inference runs only for UNKNOWN and uses the URI, so a path ending in ".m3u8" resolves
        // to HLS and one ending in ".mpd" to DASH. With no URI, the result stays UNKNOWN.
        if (protocol == MediaStream.StreamProtocol.UNKNOWN) {
            val contentType = stream.streamUri?.let { Util.inferContentType(it) }
            return when (contentType) {
                C.CONTENT_TYPE_DASH -> MediaStream.StreamProtocol.DASH
                C.CONTENT_TYPE_SS -> MediaStream.StreamProtocol.SS
                C.CONTENT_TYPE_HLS -> MediaStream.StreamProtocol.HLS
                else -> MediaStream.StreamProtocol.UNKNOWN
            }
        }
        return stream.streamProtocol
    }

    /**
     * Creates a new [MediaSource], using the specified [MediaStream].
     *
     * @param mediaStream The stream which is associated with the [MediaSource] we need to create.
     * @return The stream associated [MediaSource], or null when the stream has no URI.
     */
    fun createStreamSource(mediaStream: MediaStream) = buildMediaSource(mediaStream, null)

    /**
     * Creates a new [MediaSource], using the specified [MediaItem].
     *
     * @param mediaItem the [MediaItem] from which we want to create a [MediaSource]
     */
    override fun createMediaSource(mediaItem: MediaItem): MediaSource {
        // Only items tagged with a MediaStream use the custom builder. Any other tag, no tag, or a
        // stream without a URI goes to the default factory.
        val stream = (mediaItem.localConfiguration?.tag) as? MediaStream
        // Prefer building media source using the specified media stream
        if (stream != null) {
            buildMediaSource(stream, mediaItem)?.let { return it }
        }
        // Fall back to the default media source factory
        return DefaultMediaSourceFactory(context).createMediaSource(mediaItem)
    }

    /**
     * CONTENT_TYPE_OTHER covers the progressive path.
     */
    override fun getSupportedTypes(): IntArray {
        return intArrayOf(
            C.CONTENT_TYPE_DASH, C.CONTENT_TYPE_SS,
            C.CONTENT_TYPE_HLS, C.CONTENT_TYPE_OTHER
        )
    }

    /**
     * Ignored because the drm session manager is already specified using
     * [SsMediaSource.Factory.setDrmSessionManagerProvider],
     * [DashMediaSource.Factory.setDrmSessionManagerProvider] and
     * [HlsMediaSource.Factory.setDrmSessionManagerProvider].
     */
    override fun setDrmSessionManagerProvider(drmSessionManagerProvider: DrmSessionManagerProvider): MediaSource.Factory = this

    /**
     * The policy is not stored. Returning this keeps chained factory calls working.
     */
    override fun setLoadErrorHandlingPolicy(loadErrorHandlingPolicy: LoadErrorHandlingPolicy): MediaSource.Factory {
        return this
    }
}
