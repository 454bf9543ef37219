/*
 * Fans playback events out to a list of PlaybackListener trackers while keeping a MediaInfo2
 * snapshot of the current stream. load resets and fills the snapshot, then sends the trackers
 * onLoadRequested and onMediaInfoReady with a copy. During playback a java.util.Timer polls once a
 * second: each tick posts to the handler, copies position, duration, tracks and quality from the
 * player into the snapshot, and sends a copy through onMediaInfoChanged. ensureTimer and
 * restartTimer start polling, while stopTimer ends it on ready, ended, pause, loading change,
 * release, or once the player's soft reference is cleared.
 */
package player.exo

import android.os.Handler
import androidx.annotation.WorkerThread
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.upstream.BandwidthMeter
import app.player.config.AdaptiveConfiguration
import app.player.config.LoadControlConfiguration
import com.dalrera.android.tv.v2.model.MediaPlayerError
import com.dalrera.android.tv.v2.model.MediaStream
import media.player.MediaPlayer
import media.player.MediaPlayer.ReloadPolicy
import media.player.PlaybackListener
import media.player.PlaybackListener.MediaInfo2
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.lang.ref.SoftReference
import java.util.Timer
import java.util.TimerTask

class MediaTracker(handler: Handler, exoMediaPlayer: ExoMediaPlayer) : PlaybackListener {
    private val handler: Handler

    /**
     * The player is held by a soft reference. Once it has been collected, load and addTracker skip
     * their calls and the next poll stops the timer.
     */
    private val playerRef: SoftReference<ExoMediaPlayer>
    private val mediaInfo = MediaInfo2()
    /**
     * Null while no polling runs. It is read and written only inside the synchronized timer
     * helpers, because pollPlayer calls stopTimer from the timer's own thread.
     */
    private var timer: Timer? = null
    /**
     * addTracker and removeTracker change this list under its own lock. onUrlRequested iterates a
     * copy taken under that lock.
     */
    private val trackers = ArrayList<PlaybackListener>()

    init {
        this.handler = handler
        playerRef = SoftReference(exoMediaPlayer)
    }

    /**
     * Handed to the player as an analytics listener. It turns player state changes and video size
     * changes into this tracker's callbacks, which then reach every tracker.
     */
    val analyticsListener: AnalyticsListener = object : AnalyticsListener {
        override fun onPlaybackStateChanged(eventTime: AnalyticsListener.EventTime, state: Int) {
            super.onPlaybackStateChanged(eventTime, state)

            when (state) {
                Player.STATE_READY -> onBufferingEnded()
                Player.STATE_BUFFERING -> onBufferingStarted()
                Player.STATE_IDLE -> onEnded()
                Player.STATE_ENDED -> onPaused()
            }
        }

        override fun onVideoSizeChanged(eventTime: AnalyticsListener.EventTime, videoSize: VideoSize) {
            super.onVideoSizeChanged(eventTime, videoSize)
            onResolutionChanged(videoSize.width, videoSize.height)
        }
    }

    /**
     * Clears the per-playback fields before a new load. Quality, title, token and sessionTag are
     * left as they were until set again.
     */
    private fun resetMediaInfo() {
        mediaInfo.startTime = 0
        mediaInfo.position = 0
        mediaInfo.duration = 0
        mediaInfo.subtitleTrack = null
        mediaInfo.audioTrack = null
        mediaInfo.live = false
    }

    @Synchronized
    private fun restartTimer() {
        // Cancelling before replacing leaves a single timer after a seek, whose first poll comes
        // 500 ms later.
        timer?.cancel()
        timer = createTimer()
    }

    private fun updateStream(stream: MediaStream?, isSeekable: Boolean) {
        mediaInfo.stream = stream
        mediaInfo.seekable = isSeekable
        // The stream's protocol and type names go into streamUrl and mediaId. A null stream leaves
        // both null.
        mediaInfo.streamUrl = stream?.streamProtocol?.name
        mediaInfo.mediaId = stream?.type?.name
    }

    @Synchronized
    private fun ensureTimer() {
        // A timer that is already running is left alone, so repeated resume or buffering-ended
        // events keep its one-second rhythm.
        if (timer == null) {
            timer = createTimer()
        }
    }

    @Synchronized
    private fun stopTimer() {
        timer?.cancel()
        timer = null
    }

    /**
     * Runs on the timer thread. The reads from the player and the tracker calls are posted to
     * handler, and an exception there drops only that tick.
     */
    private fun pollPlayer() {
        val player: ExoMediaPlayer? = playerRef.get()
        if (player != null) {
            handler.post(Runnable {
                try {
                    updateFromPlayer(player)
                    // Trackers get a copy, so later polls that change mediaInfo do not alter what
                    // they hold.
                    onMediaInfoChanged(MediaInfo2(mediaInfo))
                } catch (ignored: Exception) {
                    // ignored
                }
            })
        }
        // The player has been collected, so polling ends; a later ensureTimer or restartTimer
        // would start it again.
        if (player == null) {
            stopTimer()
        }
    }

    private fun updateFromPlayer(player: ExoMediaPlayer) {
        mediaInfo.startTime = player.positionMs
        mediaInfo.position = player.getCurrentPosition()
        mediaInfo.duration = player.getDuration()
        mediaInfo.subtitleTrack = player.getTrackProvider().getSelectedSubtitleTrack()
        mediaInfo.audioTrack = player.getTrackProvider().getSelectedAudioTrack()
        mediaInfo.pixelQuality = player.getSelectedVideoQuality()
        mediaInfo.quality = player.getVideoQuality()
        // A missing inner player counts as not live.
        mediaInfo.live = player.getPlayer()?.isCurrentMediaItemLive ?: false
    }

    private fun createTimer(): Timer {
        val t = Timer()
        val task: TimerTask = object : TimerTask() {
            override fun run() {
                pollPlayer()
            }
        }
        // The first poll comes 500 ms after start, then every 1000 ms. Fixed-rate scheduling keeps
        // to that grid even when a tick runs late.
        t.scheduleAtFixedRate(task, 500, 1000)
        return t
    }

    /**
     * Given to the bandwidth meter. Each sample of elapsed time, bytes and bitrate estimate
     * reaches every tracker through onProgress.
     */
    val bandwidthListener: BandwidthMeter.EventListener = BandwidthMeter.EventListener { elapsedMs: Int, bytesTransferred: Long, bitrateEstimate: Long ->
        onProgress(
            elapsedMs, bytesTransferred,
            bitrateEstimate
        )
    }


    /**
     * Every tracker gets onLoadRequested before any tracker gets onMediaInfoReady. An exception
     * from one tracker is swallowed, so the rest are still called.
     */
    override fun onLoadRequested(mediaInfo: MediaInfo2, player: MediaPlayer, reloadingType: ReloadPolicy) {
        for (tracker in this.trackers) {
            try {
                tracker.onLoadRequested(mediaInfo, player, reloadingType)
            } catch (ignored: Exception) {
                // ignored
            }
        }
        for (tracker in this.trackers) {
            try {
                tracker.onMediaInfoReady(mediaInfo, player)
            } catch (ignored: Exception) {
                // ignored
            }
        }
    }

    /**
     * The order reset, stream, then configuration names means the copy sent out holds only this
     * load's values for the fields that are reset. If the player is gone, the snapshot is still
     * updated but nothing is sent.
     */
    fun load(
        stream: MediaStream?, isSeekable: Boolean, reloadingType: ReloadPolicy,
        loadControlConfiguration: LoadControlConfiguration, adaptiveConfiguration: AdaptiveConfiguration
    ) {
        resetMediaInfo()
        updateStream(stream, isSeekable)
        mediaInfo.title = adaptiveConfiguration.name
        mediaInfo.token = loadControlConfiguration.name
        val player: ExoMediaPlayer? = playerRef.get()
        if (player != null) {
            onLoadRequested(MediaInfo2(mediaInfo), player, reloadingType)
        }
    }

    override fun onResumed() {
        ensureTimer()
        for (tracker in this.trackers) {
            tracker.onResumed()
        }
    }

    /**
     * The value is only stored; trackers see it in the next media info copy, from a poll,
     * onFirstTracksChanged or a load.
     */
    fun setDrmInfo(info: String) {
        mediaInfo.sessionTag = info
    }

    /**
     * A licence request started; its end is told by [onLicenseRequestCompleted].
     */
    fun onLicenseRequestStarted() {
        LOG.debug("licence request started")
    }

    fun onLicenseRequestCompleted(success: Boolean) {
        LOG.debug("licence request completed, success={}", success)
    }

    /**
     * The video track chosen for a bitrate limit; kept for the logs.
     */
    fun onVideoBitrateSelected(bitrate: Int) {
        LOG.debug("video bitrate selected {}", bitrate)
    }

    /**
     * The first tracks of a stream are known: trackers get the media info at once instead of at
     * the next poll.
     */
    fun onFirstTracksChanged() {
        onMediaInfoChanged(MediaInfo2(mediaInfo))
    }

    fun reportError(error: Exception) {
        onError(error)
    }

    fun onReleased() {
        onPlayerReleased()
    }

    /**
     * A released player has nothing left to poll.
     */
    private fun onPlayerReleased() {
        stopTimer()
    }

    /**
     * Polling stops here and restarts only through resume, buffering end or seek.
     */
    override fun onReady() {
        stopTimer()
        for (tracker in this.trackers) {
            tracker.onReady()
        }
    }

    override fun onEnded() {
        stopTimer()
        for (tracker in this.trackers) {
            tracker.onEnded()
        }
    }

    override fun onLoadingChanged(playing: Boolean) {
        // Stops polling. An exception a tracker throws from onLoadingChanged is swallowed, so the
        // other trackers still hear the change.
        stopTimer()
        for (tracker in this.trackers) {
            try {
                tracker.onLoadingChanged(playing)
            } catch (ignored: Exception) {
                // ignored
            }
        }
        for (tracker in this.trackers) {
            tracker.onSeekStarted()
        }
    }

    override fun onMuteChanged(muted: Boolean) {
        for (tracker in this.trackers) {
            tracker.onMuteChanged(muted)
        }
    }

    override fun onSeekStarted() {
        super.onSeekStarted()
    }

    override fun onDrmMaxSessions(drmSessionNumber: Int, drmMaxOpenedSessionNumber: Int?) {
        for (tracker in this.trackers) {
            tracker.onDrmMaxSessions(drmSessionNumber, drmMaxOpenedSessionNumber)
        }
    }

    override fun onBufferingStarted() {
        for (tracker in this.trackers) {
            tracker.onBufferingStarted()
        }
    }

    override fun onBufferingEnded() {
        ensureTimer()
        for (tracker in this.trackers) {
            tracker.onBufferingEnded()
        }
    }

    /**
     * Each tracker is guarded, so one that throws does not keep the error from the rest.
     */
    override fun onPlayerError(playerError: MediaPlayerError) {
        for (tracker in this.trackers) {
            try {
                tracker.onPlayerError(playerError)
            } catch (ignored: Exception) {
                // ignored
            }
        }
    }

    override fun onPlayerErrorWithCause(playerError: MediaPlayerError, error: Exception) {
        for (tracker in this.trackers) {
            try {
                tracker.onPlayerErrorWithCause(playerError, error)
            } catch (ignored: Exception) {
                // ignored
            }
        }
    }

    override fun onSeek(position: Long) {
        // After a seek, polling restarts, so the first position after the seek is read 500 ms
        // later.
        restartTimer()
        for (tracker in this.trackers) {
            tracker.onSeek(position)
        }
    }

    override fun onVolumeChanged(volume: Int) {
        for (tracker in this.trackers) {
            tracker.onVolumeChanged(volume)
        }
    }

    override fun onMediaInfoReady(mediaInfo: MediaInfo2, player: MediaPlayer) {
        super.onMediaInfoReady(mediaInfo, player)
    }

    override fun onProgress(elapsedMs: Int, bytesTransferred: Long, bitrate: Long) {
        for (tracker in this.trackers) {
            tracker.onProgress(elapsedMs, bytesTransferred, bitrate)
        }
    }

    override fun onResolutionChanged(width: Int, height: Int) {
        for (tracker in this.trackers) {
            tracker.onResolutionChanged(width, height)
        }
    }

    override fun onMediaInfoChanged(mediaInfo: MediaInfo2) {
        for (tracker in this.trackers) {
            tracker.onMediaInfoChanged(mediaInfo)
        }
    }

    override fun onCompleted() {
        for (tracker in this.trackers) {
            tracker.onCompleted()
        }
    }

    override fun onPaused() {
        stopTimer()
        for (tracker in this.trackers) {
            tracker.onPaused()
        }
    }

    @WorkerThread
    override fun onUrlRequested(url: String, domain: String, startNewChain: Boolean) {
        // Called on a worker thread. The loop runs over a copy taken under the list's lock, so
        // trackers added or removed meanwhile do not disturb it.
        for (tracker in synchronized(trackers) { ArrayList(trackers) }) {
            tracker.onUrlRequested(url, domain, startNewChain)
        }
    }

    /**
     * A tracker added during playback gets onLoadRequested with the current media info and
     * ReloadPolicy.NONE, but no onMediaInfoReady.
     */
    fun addTracker(tracker: PlaybackListener) {
        synchronized(trackers) { trackers.add(tracker) }
        val player: ExoMediaPlayer? = playerRef.get()
        if (player != null) {
            tracker.onLoadRequested(mediaInfo, player, ReloadPolicy.NONE)
        }
    }

    fun removeTracker(tracker: PlaybackListener) {
        synchronized(trackers) { trackers.remove(tracker) }
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(MediaTracker::class.java)
    }
}
