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
    abstract fun getLoadControl(): DrmFactoryCallback
    abstract fun getAdaptiveConfig(): MediaSourceFactoryCallback
    abstract fun getPlaybackCallbacks(): PlaybackCallbacks
    abstract fun getErrorHandler(): AdsReplayApi
    abstract fun getTrackerList(): List<PlaybackListener>
    abstract fun getPlayerController(): PlayerController
    open fun getPlayerConfig() : PlayerConfig? { return null }
    interface PlayerController {
        fun attachView(videoView: View)
        fun playStream(mediaStream: MediaStream)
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

    open fun isAutoPlayEnabled() : Boolean {
        return false
    }

    open fun isLiveStream() : Boolean {
        return false
    }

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
        fun onDrmInfo(info: String?)
        fun onProgress(progress: Int)
        fun onReady()
        fun onWarning(ex: Exception)
        fun onPlaybackError(ex: Exception)
        fun onFatalError(ex: Exception)
        /**
         * dataSourceFactory may be read from any thread.
         */
        @get:AnyThread
        val dataSourceFactory: ReportObserver
        fun getStreamUrl(stream: MediaStream): String
        fun buildExtras(stream: MediaStream) : Bundle
    }

    companion object {
        private val LOG :  Logger= LoggerFactory.getLogger(PlaybackConfig::class.java)
        /**
         * Both checks read the same flag, which starts as false.
         */
        fun isInitializedPublic() :  Boolean { return isInitializedInternal()}
        protected fun isInitializedInternal() :  Boolean { return initialized }
        private var initialized = false
    }
}
