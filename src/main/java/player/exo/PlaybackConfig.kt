package player.exo

import android.os.Bundle
import android.view.View
import androidx.annotation.AnyThread
import androidx.media.AudioAttributesCompat
import app.ads.AdsReplayApi
import app.network.cookie.MediaSourceFactoryCallback
import app.network.cookie.DrmFactoryCallback
import app.player.config.PlayerConfig
import com.dalrera.android.tv.v2.model.MediaStream
import config.api.ReportObserver
import media.player.MediaPlayer
import media.player.PlaybackListener
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Subclasses supply factories, callbacks, trackers and the controller; the open members default to
 * a 3000 ms controls timeout, visible controls, no autoplay, not live, and seek and pause allowed.
 */
abstract class PlaybackConfig {
    abstract val drmCallback: DrmFactoryCallback
    abstract val streamConfig: MediaSourceFactoryCallback
    abstract val playbackCallbacks: PlaybackCallbacks?
    open val adReplay: AdsReplayApi? get() = null
    abstract val trackerList: List<PlaybackListener>
    abstract val playerController: PlayerController
    open val playerConfig : PlayerConfig? get() = null
    interface PlayerController {
        fun attachView(videoView: View)
        fun playStream(mediaStream: MediaStream?)
        fun bindPlayer(player: MediaPlayer)
        fun stop()
    }
    open fun getControlsTimeoutMs() : Long {
        return 3000
    }
    open fun showControls() : Boolean {
        return true
    }

    /**
     * Always movie content with media usage, whatever mediaStream is, including null.
     */
    open fun buildAudioAttributes(mediaStream: MediaStream?) : AudioAttributesCompat {
        return AudioAttributesCompat.Builder()
            .setContentType(AudioAttributesCompat.CONTENT_TYPE_MOVIE)
            .setUsage(AudioAttributesCompat.USAGE_MEDIA)
            .build()
    }

    open val isAutoPlayEnabled : Boolean
        get() = false

    open val isLiveStream : Boolean
        get() = false

    /**
     * Tuning read by the player: the legacy load control and trick-mode tracks, the tracks
     * adapted to the view size and filtered subtitles, tunnelling (null keeps the previous
     * choice), the delay before a deferred reload and a secure surface for protected content.
     */
    open val isLegacyMode: Boolean get() = false
    open val adaptiveConfig: Boolean get() = true
    open val qualityConfig: Boolean get() = true
    open val configurationOverride: Boolean get() = false
    open val tunnelingEnabled: Boolean? get() = null
    open val reloadDelayMs: Long get() = 3000L
    open val isSecureSurface: Boolean get() = false

    /**
     * null means no preference.
     */
    open fun getPreferredQuality() : Boolean? {
        return null
    }

    open fun isSeekEnabled() : Boolean {
        return true;
    }

    open fun isPauseEnabled() : Boolean {
        return true;
    }

    interface PlaybackCallbacks {
        fun onDrmInfo(info: String)
        fun onProgress(blacklistedTrackIndex: Int)
        fun onReady()
        fun onWarning(ex: Exception)
        fun onPlaybackError(ex: Exception)
        fun onFatalError(ex: Exception)
        /**
         * Fatal errors the player tells apart: the DRM refused the keys (video memory or
         * licence), or a renderer failed. Both are playback errors unless told otherwise.
         */
        fun onDrmAccessDenied(ex: Exception) = onPlaybackError(ex)
        fun onRendererError(ex: Exception) = onPlaybackError(ex)
        /**
         * eventRepository may be read from any thread.
         */
        @get:AnyThread
        val eventRepository: ReportObserver
        fun getStreamUrl(stream: MediaStream): String?
        fun buildExtras(stream: MediaStream) : Bundle?
    }

    companion object {
        private val LOG :  Logger= LoggerFactory.getLogger(PlaybackConfig::class.java)
        /**
         * Both checks read the same flag, which starts as false.
         */
        fun isInitializedPublic() :  Boolean { return isInitializedInternal()}
        /**
         * Renderer tuning switches; both off unless a device needs them.
         */
        fun isHevcEnforced(): Boolean = false
        fun shouldExceedRendererCapabilities(): Boolean = false
        protected fun isInitializedInternal() :  Boolean { return initialized }
        private var initialized = false
    }
}
