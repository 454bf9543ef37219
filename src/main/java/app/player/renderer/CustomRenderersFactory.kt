/*
 * Gives ExoPlayer a single CustomVideoRenderer for video in place of the default video renderers.
 * Audio and every other renderer type still come from DefaultRenderersFactory unchanged.
 */
package app.player.renderer

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.os.Handler
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.video.VideoRendererEventListener
import java.util.ArrayList
import player.CustomRenderersFactory.CustomVideoRenderer
import org.slf4j.LoggerFactory

/**
 * Custom renderers factory that builds a [CustomVideoRenderer] for video
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class CustomRenderersFactory(context: Context) : DefaultRenderersFactory(context) {
    /**
     * Adds exactly one video renderer to out and passes through the caller's codec selector,
     * joining time, decoder-fallback flag and event handler and listener. Because super is never
     * called, extensionRendererMode is ignored and no extension video renderers are added.
     */
    override fun buildVideoRenderers(
            context: Context, extensionRendererMode: Int, mediaCodecSelector: MediaCodecSelector,
            enableDecoderFallback: Boolean, eventHandler: Handler, eventListener: VideoRendererEventListener,
            allowedVideoJoiningTimeMs: Long, out: ArrayList<Renderer>
    ) {
        // MAX_DROPPED_VIDEO_FRAME_COUNT_TO_NOTIFY is inherited from DefaultRenderersFactory and
        // caps how many dropped frames build up before the listener is told.
        val defaultRenderer = CustomVideoRenderer(
                context,
                mediaCodecSelector,
                allowedVideoJoiningTimeMs,
                enableDecoderFallback,
                eventHandler,
                eventListener,
                MAX_DROPPED_VIDEO_FRAME_COUNT_TO_NOTIFY
        )
        out.add(defaultRenderer)
    }

    companion object {
        /** Logger for this class  */
        private val logger = LoggerFactory.getLogger(CustomRenderersFactory::class.java)
    }
}
