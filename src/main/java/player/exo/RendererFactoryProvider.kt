package player.exo

import android.content.Context
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import app.player.playready.PlayReadyRenderersFactory
import app.player.renderer.CustomRenderersFactory
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.tv.v2.model.MediaStream
import com.dalrera.android.tv.v2.model.MediaStream.StreamProtection
import drm.playready.LiveSessionMapper
import player2.ExtendedRenderersFactory
import java.util.Locale

/**
 * Class responsible to select and create the right [RenderersFactory] according to the playback context.
 * Few instances for each type of [RenderersFactory] are lazily created on demand and reused.
 */
internal class RendererFactoryProvider(val context: Context, private val exoMediaPlayerCallback: PlaybackConfig) {

    companion object{
        private val LOG = org.slf4j.LoggerFactory.getLogger(RendererFactoryProvider::class.java)
    }

    /**
     * Different modes to choose a [RenderersFactory]
     */
    private enum class RendererMode {
        /**
         * HEVC enforced mode
         */
        HEVC,

        /**
         * CODEC mode
         */
        CODEC,

        /**
         * PlayReady specific mode
         */
        PLAYREADY,

        TRICKMODE,

        /**
         * (Fallback) default mode
         */
        DEFAULT
    }

    /**
     * The current render mode
     */
    private var currentMode: RendererMode? = null

    /**
     * The last used mode
     */
    private var lastMode: RendererMode? = null

    /**
     * List of blacklisted codecs
     */
    private val blacklistedCodecs = mutableListOf<String>()

    /**
     * The codec selector (blacklisting etc) [MediaCodecSelector]
     * Only used on devices running under ARC
     */
    private val mediaCodecSelector: MediaCodecSelector? by lazy {
        // Either ARC feature flag enables filtering. Elsewhere this is null and every factory
        // keeps its own codec selection.
        if (context.hasArcSystemFeature()) {
            // The blacklist is read on each decoder lookup. Names are compared in normalized form,
            // so "OMX.X.Dec.secure" and "omx.x.dec" are both excluded by one entry.
            MediaCodecSelector { mimeType, requiresSecureDecoder, requiresTunnelingDecoder ->
                MediaCodecUtil.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder).filter { decoderInfo ->
                    blacklistedCodecs.none { blacklistedCodecName ->
                        decoderInfo.name.normalizedCodecName == blacklistedCodecName
                    }
                }
            }
        } else {
            null
        }
    }

    /**
     * Trick mode renderer
     */
    private val trickModeRenderers by lazy {
        // Each factory is built once per provider on first use, then the same instance is returned
        // for that mode.
        ExtendedRenderersFactory(context).apply {
            mediaCodecSelector?.let { selector -> setMediaCodecSelector(selector) }
        }
    }

    /**
     * Playready renderer
     */
    private val playReadyRenderers by lazy {
        PlayReadyRenderersFactory(context).apply {
            mediaCodecSelector?.let { selector -> setMediaCodecSelector(selector) }
        }
    }

    /**
     * HEVC renderer
     */
    private val hevcRenderers by lazy {
        LiveSessionMapper(context).apply {
            mediaCodecSelector?.let { selector -> setMediaCodecSelector(selector) }
        }
    }

    /**
     * CODEC renderer
     */
    private val codecRenderers by lazy {
        CustomRenderersFactory(context).apply {
            mediaCodecSelector?.let { selector -> setMediaCodecSelector(selector) }
        }
    }

    /**
     * Default renderer (used when falling back)
     */
    private val defaultRenderersFactory by lazy {
        DefaultRenderersFactory(context).apply {
            mediaCodecSelector?.let { selector -> setMediaCodecSelector(selector) }
        }
    }

    /**
     * Blacklist specific [codecName] from MediaCodecSelector, which must be applied before the player is
     * instantiated
     * Note: ".secure" is removed (for example: "OMX.amlogic.avc.decoder.awesome",
     * instead of "OMX.amlogic.avc.decoder.awesome.secure")
     *
     * @param codecName the codec name to blacklist
     */
    fun blacklistCodec(codecName: String) {
        // Add codec to blacklist and log events
        codecName.normalizedCodecName.takeIf { normalizedName ->
            !blacklistedCodecs.contains(normalizedName)
        }?.also { normalizedName ->
            blacklistedCodecs.add(normalizedName)
            // This runs only for a normalized name not already listed, so each codec is reported
            // once. If any part of the observer chain is null, no event is sent.
            exoMediaPlayerCallback.playbackCallbacks?.eventRepository?.onEvent(
                Event.builder()
                    .setType("orbit-player")
                    .setKey("blacklisted_codec")
                    .setValue(normalizedName)
                    .build()
            )
        }
    }

    /**
     * Create the corresponding [RenderersFactory] according to [RendererMode]
     */
    fun createRenderersFactory(): RenderersFactory {
        // The mode is captured once so that lastMode records exactly the mode whose factory was
        // returned.
        val type = currentMode
        return when (type) {
            RendererMode.HEVC -> hevcRenderers
            RendererMode.CODEC -> codecRenderers
            RendererMode.PLAYREADY -> playReadyRenderers
            RendererMode.TRICKMODE -> trickModeRenderers
            else -> defaultRenderersFactory
        }.also {
            // After this, hasModeChanged returns false until selectMode picks a different mode.
            lastMode = type
        }
    }

    /**
     * Is the mode (thus the renderer) has changed since the last player creation
     * @return true if yes, false otherwise
     */
    fun hasModeChanged(): Boolean {
        // This is true before the first factory is created. If a factory was created with no mode
        // selected, lastMode stays null and this keeps returning true.
        return (lastMode == null || lastMode != currentMode)
    }

    /**
     * Select the mode according to context [PlaybackConfig] and stream [MediaStream]
     */
    fun selectMode(stream: MediaStream?) {
        // The first match wins. A live stream gets TRICKMODE even when PlayReady protected, and
        // PlayReady takes precedence over HEVC enforcement. A null stream skips the PlayReady
        // check.
        currentMode = when {
            exoMediaPlayerCallback.isLiveStream -> RendererMode.TRICKMODE
            stream?.streamProtection?.let { protection -> protection == StreamProtection.PLAYREADY } == true -> RendererMode.PLAYREADY
            PlaybackConfig.isHevcEnforced() -> RendererMode.HEVC
            exoMediaPlayerCallback.isAutoPlayEnabled -> RendererMode.CODEC
            else -> RendererMode.DEFAULT
        }
    }

    /**
     * Check if the device has ARC feature
     *
     * @receiver the [Context]
     * @return true if ARC feature is available, false otherwise
     */
    private fun Context.hasArcSystemFeature(): Boolean {
        return packageManager.hasSystemFeature("org.chromium.arc") ||
            packageManager.hasSystemFeature("org.chromium.arc.device_management")
    }

    /**
     * Normalize the codec name , to remove ".secure" in codec names.
     *
     * @receiver the codec name to normalize
     * @return the normalized codec name
     */
    private val String.normalizedCodecName: String
        get() = lowercase(Locale.ROOT).removeSuffix(".secure")
}
