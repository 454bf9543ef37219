/*
 * Turns PlaybackListener callbacks from a media player into calls on a softly referenced
 * PlaybackStats. Most callbacks forward one notification or value. onLoadRequested also stores the
 * player in a second soft reference, and onMediaInfoChanged reads ExoPlayer state through it. So
 * onMediaInfoChanged does nothing before the first load request. It also does nothing when the
 * stored player is not an ExoMediaPlayer or when either reference has been cleared.
 */
package app.playback

import androidx.annotation.WorkerThread
import androidx.media3.common.Player
import com.dalrera.android.tv.v2.model.MediaPlayerError
import media.player.MediaPlayer
import media.player.PlaybackListener
import player.exo.ExoMediaPlayer
import org.slf4j.LoggerFactory
import java.lang.ref.SoftReference

/**
 * Reads playback information through a PlaybackListener and forwards it to the playback stats.
 */
class PlayerEventListener(qosProvider: PlaybackStats) : PlaybackListener {

    companion object {
        private val LOG = LoggerFactory.getLogger(PlayerEventListener::class.java)
    }

    private val qosRef: SoftReference<PlaybackStats> = SoftReference(qosProvider)
    private var mediaPlayerRef: SoftReference<MediaPlayer>? = null

    /**
     * Builds a label from the player state. READY is split into playing or paused by
     * playWhenReady. A null player or an unlisted state gives "unknown".
     */
    private fun formatPlaybackState(player: Player?): String {
        return String.format("%s", when (player?.playbackState) {
                Player.STATE_BUFFERING -> "buffering"
                Player.STATE_ENDED -> "ended"
                Player.STATE_IDLE -> "idle"
                // The player is non-null here because its state matched a constant, so the safe
                // call is not needed.
                Player.STATE_READY -> if (player.playWhenReady == true) "playing" else "paused"
                else -> "unknown"
        })
    }

    override fun onReady() {
        qosRef.get()?.notifyResume()
    }

    override fun onEnded() {
        qosRef.get()?.notifyComplete()
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        // Called for both values of isLoading; the flag itself is not passed on.
        qosRef.get()?.notifyRecover()
    }

    override fun onBufferingStarted() {
        qosRef.get()?.notifyStart()
    }

    override fun onBufferingEnded() {
        qosRef.get()?.notifyStall()
    }

    override fun onPlayerError(mediaPlayerError: MediaPlayerError) {
        qosRef.get()?.onError(mediaPlayerError)
    }

    override fun onVolumeChanged(volume: Int) {
        // The volume goes to setDataSource as its decimal string, for example 75 becomes "75".
        qosRef.get()?.setDataSource("$volume")
    }

    override fun onProgress(elapsedMs: Int, bytesTransferred: Long, bitrate: Long) {
        qosRef.get()?.onSample(elapsedMs, bytesTransferred, bitrate)
    }

    override fun onLoadRequested(
        mediaInfo: PlaybackListener.MediaInfo2,
        mediaPlayer: MediaPlayer,
        reloadingType: MediaPlayer.ReloadPolicy
    ) {
        // Replaced on each load request, so onMediaInfoChanged always reads the most recently
        // requested player.
        mediaPlayerRef = SoftReference(mediaPlayer)
        qosRef.get()?.notifyLoadRequested()
    }

    /**
     * Marked to be called off the main thread, so setHostName runs on that worker thread.
     */
    @WorkerThread
    override fun onUrlRequested(url: String, host: String, startNewChain: Boolean) {
        qosRef.get()?.setHostName(host)
    }

    override fun onMediaInfoChanged(mediaInfo: PlaybackListener.MediaInfo2) {
        mediaPlayerRef?.get()?.let { mediaPlayer ->
            if (mediaPlayer is ExoMediaPlayer) {
                val player = mediaPlayer.getPlayer()
                qosRef.get()?.let { playbackQos ->
                    if (mediaPlayer.isPlaying()) {
                        // buffered ahead of the current content position
                        if (player != null) {
                            // Milliseconds buffered ahead of playback; for example,
                            // bufferedPosition 42000 and contentPosition 30000 give 12000.
                            val bandwidth = (player.bufferedPosition - player.contentPosition)
                            playbackQos.setBandwidth(bandwidth)
                        }

                        playbackQos.setStartTime(mediaInfo.startTime)
                        playbackQos.setRenditions(
                            mediaInfo.subtitleTrack,
                            mediaInfo.audioTrack
                        )

                        mediaInfo.stream?.mediaContent?.let { mediaContent ->
                            playbackQos.setRegion(mediaContent.title)
                        }
                    } else {
                        // When the player is not playing, the buffer figure and the sample are
                        // reset to zero.
                        playbackQos.setBandwidth(0)
                        playbackQos.onSample(index = 0, startMs = 0, endMs = 0)
                    }

                    // Runs in both branches, so the state label and session fields are sent
                    // whether or not playback is active.
                    playbackQos.setState(formatPlaybackState(player))
                    // The sessionTag, token and mediaId fields go unchanged to the network name,
                    // ISP and carrier setters.
                    playbackQos.setNetworkName(mediaInfo.sessionTag)
                    playbackQos.setIsp(mediaInfo.token)
                    playbackQos.setCarrier(mediaInfo.mediaId)
                }
            }
        }
    }

    override fun onPaused() {
        qosRef.get()?.notifyPause()
    }

    override fun onResumed() {
        qosRef.get()?.notifyReset()
    }
}
