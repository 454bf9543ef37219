package media.player

import androidx.annotation.UiThread
import com.dalrera.android.tv.v2.model.MediaStream
import java.util.EventListener

/**
 * Main interface to manage video playback.
 * This interface should be implemented by unit that actually manage playback.
 */
interface MediaPlayer {

    /**
     * State of player
     */
    enum class PlaybackState {
        /**
         * Only four states; whether playback is actually running is reported separately through
         * onIsPlayingChanged.
         */
        READY, BUFFERING, ENDED, IDLE
    }

    /**
     * Listener to receive events from media player.
     */
    interface MediaPlayerListener : EventListener {
        /**
         * These three callbacks have no default body, so every listener must implement them.
         */
        fun onError(error: PlayerError, exception: Exception)

        /**
         * Display width is width times pixelAspectRatio, e.g. 720 x 576 with a ratio of about 1.42
         * shows 1024 pixels wide.
         */
        fun onVideoSizeChanged(width: Int, height: Int, pixelAspectRatio: Float)
        fun onStateChanged(state: PlaybackState)

        /**
         * Empty default bodies, so listeners override these only when they need them.
         */
        fun onIsPlayingChanged(isPlaying: Boolean) {}

        fun onScteEvent(position: Long, event: ScteEvent) {}
    }

    /**
     * Errors
     */
    enum class PlayerError {
        /**
         * Passed to onError together with the underlying exception.
         */
        PLAYER,
        DRM,
        LOAD,
        VPN,
        COUNTRY,
        NETWORK,
        TOKEN_EXPIRED,
        HDCP_CAPABILITIES,
        DEVICE_NOT_AUTHORIZED,
        MAX_DEVICES
    }

    /**
     * Permits to configure reload behavior
     * When requesting the media player to play a MediaStream there is different behaviors possible
     */
    enum class ReloadPolicy {
        /**
         * Media will not be reload
         * If the [MediaStream] is already playing the command is ignore
         */
        NONE,

        /**
         * The media will be reload with error counter reset
         */
        RELOAD_WITH_ERROR_COUNTER_RESET,

        /**
         * The media will be reload without error counter reset
         */
        RELOAD_WITHOUT_ERROR_COUNTER_RESET
    }

    /**
     * Get the player [MediaStream]
     * @return The player [MediaStream]
     */
    val mediaStream: MediaStream?

    /**
     * Ask player to load a new [MediaStream]
     * @param stream [MediaStream] to load
     * @param autoPlay if true, the player will start playing once loaded.
     * @param forceReload false media will not be reloaded if it is the same tha is currently loaded
     * @param startPosition the time, in milliseconds, at which playback should start; defaults to [C.TIME_UNSET], which means that playback will start from the default position in the media, which is the beginning for VOD stream or the live edge for live stream (or stream start if configured by the channel configuration)
     */
    @UiThread
    fun playMediaStream(stream: MediaStream, autoPlay: Boolean, isMuted: Boolean = false, forceReload: Boolean = true, startPosition: Long = -9223372036854775807L)

    /**
     * Ask player to stop playing and release associated resources
     */
    @UiThread
    fun stop()

    /**
     * Indicate if player is playing.
     * @return true if player is playing, false otherwise.
     */
    fun isPlaying(): Boolean

    /**
     * Add a listener to receive player event.
     * @param listener to add
     */
    fun addListener(listener: PlaybackListener)

    /**
     * Remove a listener that previously received player event.
     * @param listener to remove
     */
    fun removeListener(listener: PlaybackListener)
}
