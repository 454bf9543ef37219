/*
 * Builds Media3 renderers for a video-only setup. Extension renderers are turned off and the video
 * joining time is set to 5000 ms. The default video renderers are replaced by a single
 * CustomVideoRenderer, and the text and audio builders add nothing. CustomVideoRenderer runs the
 * normal decoder capability check only for formats that isFractionalFrameRate accepts and rejects
 * all others outright.
 */
package player

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.OptIn
import androidx.media3.common.Format
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.RendererCapabilities
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.text.TextOutput
import androidx.media3.exoplayer.video.MediaCodecVideoRenderer
import androidx.media3.exoplayer.video.VideoRendererEventListener
import app.media.format.isFractionalFrameRate
import org.slf4j.LoggerFactory

@OptIn(UnstableApi::class)
class CustomRenderersFactory(context: Context) : DefaultRenderersFactory(context) {

    /**
     * Identical to MediaCodecVideoRenderer except that format support is filtered by frame rate
     * before any decoder lookup.
     */
    class CustomVideoRenderer(
        context: Context,
        selector: MediaCodecSelector,
        allowedJoiningTimeMs: Long,
        enableDecoderFallback: Boolean,
        handler: Handler?,
        listener: VideoRendererEventListener,
        maxDroppedFramesToNotify: Int = MAX_DROPPED_VIDEO_FRAME_COUNT_TO_NOTIFY
    ) : MediaCodecVideoRenderer(
        context,
        selector,
        allowedJoiningTimeMs,
        enableDecoderFallback,
        handler,
        listener,
        maxDroppedFramesToNotify
    ) {

        /**
         * For formats that fail isFractionalFrameRate, no codec query is made, so the track is
         * reported unsupported whatever the device decoders could handle.
         */
        override fun supportsFormat(mediaCodecSelector: MediaCodecSelector, format: Format): Int {
            return if (format.isFractionalFrameRate()) {
                super.supportsFormat(mediaCodecSelector, format)
            } else {
                // Format exceeds capabilities, non-seamless adaptation, no tunneling
                RendererCapabilities.create(3, 8, 0)
            }
        }
    }

    companion object {
        private val logger = LoggerFactory.getLogger(CustomRenderersFactory::class.java)
    }

    init {
        // No extension decoders are added; buildVideoRenderers below ignores extensionRendererMode
        // in any case.
        setExtensionRendererMode(EXTENSION_RENDERER_MODE_OFF)
        // Passed to the video renderer as allowedJoiningTimeMs, the time it may spend trying to
        // join playback that is already running.
        setAllowedVideoJoiningTimeMs(5000L)
    }

    override fun buildVideoRenderers(
        context: Context,
        extensionRendererMode: Int,
        mediaCodecSelector: MediaCodecSelector,
        enableDecoderFallback: Boolean,
        eventHandler: Handler,
        eventListener: VideoRendererEventListener,
        allowedVideoJoiningTimeMs: Long,
        out: ArrayList<Renderer>
    ) {
        // The base implementation is not called, so this is the only video renderer, using the
        // default dropped frame notification threshold.
        out.add(
            CustomVideoRenderer(
                context,
                mediaCodecSelector,
                allowedVideoJoiningTimeMs,
                enableDecoderFallback,
                eventHandler,
                eventListener
            )
        )
    }

    /**
     * Overriding without calling super means subtitle tracks have no renderer to play them.
     */
    override fun buildTextRenderers(
        context: Context,
        output: TextOutput,
        outputLooper: Looper,
        extensionRendererMode: Int,
        out: ArrayList<Renderer>
    ) {
        // No text renderers are built.
    }

    /**
     * Without an audio renderer, audio tracks are not played and the given audioSink is unused.
     */
    override fun buildAudioRenderers(
        context: Context,
        extensionRendererMode: Int,
        mediaCodecSelector: MediaCodecSelector,
        enableDecoderFallback: Boolean,
        audioSink: AudioSink,
        eventHandler: Handler,
        eventListener: AudioRendererEventListener,
        out: ArrayList<Renderer>
    ) {
        // No audio renderers are built.
    }

}
