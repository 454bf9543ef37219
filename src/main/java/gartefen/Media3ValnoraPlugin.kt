/*
 * Turns an ExoPlayer's Media3 callbacks into analytics events: buffering fires a buffer begin,
 * ended fires a stop, ready fires a join, and idle calls an overridable hook. The newest playback
 * state is cached, and position discontinuities reach the parent adapter only while that cached
 * state is not idle. Only source errors caused by a BehindLiveWindowException are reported as
 * errors, while every player error is logged.
 */
package gartefen

import androidx.annotation.OptIn
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.BehindLiveWindowException
import videoanalytics.AnalyticsLog
import videoanalytics.Media3PlayerAdapter

@OptIn(UnstableApi::class)
open class Media3ValnoraPlugin(player: ExoPlayer) : Media3PlayerAdapter(player) {

    /**
     * Cache playbackState change to be able to know when player not idle anymore
     */
    open var playbackState = Player.STATE_IDLE

    override fun getPlayerName(): String = "Media3"

    protected open fun onStateIdle() { }

    override fun onPlaybackStateChanged(state: Int) {
        // Cached before the events fire, so onStateIdle and later discontinuity checks already see
        // the new state.
        playbackState = state
        // The when runs while the log string is built, so the events fire whatever the log level;
        // an unknown state fires nothing and logs an empty name.
        AnalyticsLog.debug("onPlaybackStateChanged: ${
            when (state) {
                Player.STATE_BUFFERING -> {
                    fireBufferBegin()
                    "STATE_BUFFERING"
                }
                Player.STATE_ENDED -> {
                    fireStop()
                    "STATE_ENDED"
                }
                Player.STATE_IDLE -> {
                    onStateIdle()
                    "STATE_IDLE"
                }
                Player.STATE_READY -> {
                    fireJoin()
                    "STATE_READY"
                }
                else -> ""
            }
        }")
    }

    /**
     * Ignore error, eventually fire error to valnora if we know what to expect:
     * source errors on behindLiveWindow context.
     */
    override fun onPlayerError(error: PlaybackException) {
        if (error is ExoPlaybackException) {
            if (error.type == ExoPlaybackException.TYPE_SOURCE && error.sourceException is BehindLiveWindowException) {
                // The class name of the cause goes in as both of the first two arguments; with no
                // cause it is null, and `also` still calls fireError with null.
                error.cause?.javaClass?.name.also {
                    fireError(it, it, error.message)
                }
            }
        }

        AnalyticsLog.debug("onPlayerError: $error")
    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {
        // Ignore discontinuity changes while the player is idle.
        if (playbackState != Player.STATE_IDLE) {
            super.onPositionDiscontinuity(oldPosition, newPosition, reason)
        }
    }
}
