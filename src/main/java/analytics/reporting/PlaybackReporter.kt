/*
 * Tracks one playback session per loaded MediaStream. It reports a play event when loading starts
 * and a duration event when the session ends. onLoadRequested closes any previous session, stores
 * the stream and its seekable flag, and resets all timers. onBufferingStarted and onBufferingEnded
 * measure the first buffering period. onLoadingChanged(false) and onPaused end the session through
 * stopSession, which reports a duration only if that buffering finished. Stream URL, extras and
 * the event repository come from the PlaybackCallbacks.
 */
package analytics.reporting

import android.os.Bundle
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.tv.v2.model.MediaStream
import media.player.MediaPlayer
import media.player.PlaybackListener
import org.slf4j.LoggerFactory
import player.exo.PlaybackConfig.PlaybackCallbacks

class PlaybackReporter(
    private val exoMediaPlayerReporter: PlaybackCallbacks
) : PlaybackListener {

    companion object {
        private val log = LoggerFactory.getLogger(PlaybackReporter::class.java)
    }

    private var media: MediaStream? = null
    /**
     * Copied from mediaInfo.seekable on each load; when false, both send methods return without
     * reporting.
     */
    private var reportPlayback = true
    private var startTime = 0L
    private var startBufferTime = 0L

    /**
     * Set only by the first completed buffering of a session; while it stays 0, stopSession sends
     * no duration event.
     */
    private var bufferTime = 0L
    /**
     * Time from the load request to the first buffering end, measured once per session.
     */
    private var setupTime = 0L


    /**
     * Content types not listed map to null, so no duration event is sent for them.
     */
    private fun getDurationEventName(media: MediaStream) = when (media.type) {
        MediaStream.ContentType.LIVE -> "duration_live"
        MediaStream.ContentType.LIVE_RESTART -> "duration_restart"
        MediaStream.ContentType.REPLAY -> "duration_catchup"
        MediaStream.ContentType.VOD -> "duration_vod"
        MediaStream.ContentType.NPVR -> "duration_npvr"
        MediaStream.ContentType.RADIO -> "duration_radio"
        else -> null
    }

    private fun getPlayEventName(media: MediaStream) = when (media.type) {
        MediaStream.ContentType.LIVE -> "live_play"
        MediaStream.ContentType.LIVE_RESTART -> "restart_play"
        MediaStream.ContentType.REPLAY -> "catchup_play"
        MediaStream.ContentType.VOD -> "vod_play"
        MediaStream.ContentType.NPVR -> "npvr_play"
        MediaStream.ContentType.RADIO -> "radio_play"
        else -> null
    }

    /**
     * Media is cleared whether or not a duration was sent, so a second call in a row reports
     * nothing. Example: a start at 10_000 ms and a stop at 75_500 ms reports 65_500 ms.
     */
    private fun stopSession() {
        if (bufferTime > 0 && startTime > 0) {
            media?.let {
                sendDurationEvent(it, System.currentTimeMillis() - startTime)
            }
            startTime = 0
            bufferTime = 0L
        }
        media = null

    }

    private fun sendDurationEvent(media: MediaStream, durationMs: Long) {

        if (!reportPlayback) return

        val event = getDurationEventName(media) ?: return
        val key = exoMediaPlayerReporter.getStreamUrl(media) ?: return

        val eventBuilder = Event.builder()
                .setType(event)
                .setKey(key)
                .setValue((durationMs / 1000).toString())
        // The value holds whole seconds, truncated, so 65_500 ms is sent as "65".
        exoMediaPlayerReporter.buildExtras(media)?.let {
            eventBuilder.setKvStore(it)
        }
        eventBuilder.putKeyValue("mode", "device")

        val dataSource = exoMediaPlayerReporter.eventRepository

        dataSource.onEvent(eventBuilder.build())
    }

    private fun sendPlayEvent(media: MediaStream) {
        if (!reportPlayback) return
        val event = getPlayEventName(media) ?: return
        val key = exoMediaPlayerReporter.getStreamUrl(media) ?: return

        // The layout is the reverse of the duration event: here the key is the event name and the
        // value the stream URL.
        val eventBuilder = Event.builder()
                .setUserActionType()
                .setKey(event)
                .setValue(key)
        exoMediaPlayerReporter.buildExtras(media)?.let {
            eventBuilder.setKvStore(it)
        }
        eventBuilder.putKeyValue("mode", "device")

        exoMediaPlayerReporter.eventRepository.onEvent(eventBuilder.build())
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        if (!isLoading) {
            stopSession()
        }
    }

    override fun onBufferingStarted() {
        startBufferTime = System.currentTimeMillis()
    }

    override fun onBufferingEnded() {

        if (setupTime == 0L) {
            setupTime = System.currentTimeMillis() - startTime
        }

        if (bufferTime == 0L && startBufferTime != 0L) {
            // Later buffering periods are ignored because bufferTime is already non-zero.
            bufferTime += System.currentTimeMillis() - startBufferTime
        }
    }

    override fun onLoadRequested(mediaInfo: PlaybackListener.MediaInfo2,
                                 mediaPlayer: MediaPlayer,
                                 reloadingType: MediaPlayer.ReloadPolicy) {
        // The previous session is closed before the new stream is stored, so its duration is
        // reported against the old media.
        stopSession()
        media = mediaInfo.stream
        reportPlayback = mediaInfo.seekable
        startTime = System.currentTimeMillis()
        startBufferTime = 0L
        bufferTime = 0L
        setupTime = 0L


        // Only NONE and RELOAD_WITH_ERROR_COUNTER_RESET send a play event. Other reload policies
        // restart the timers silently.
        when (reloadingType) {
            MediaPlayer.ReloadPolicy.NONE -> {
                media?.let {
                    sendPlayEvent(it)
                }
            }
            MediaPlayer.ReloadPolicy.RELOAD_WITH_ERROR_COUNTER_RESET -> {
                media?.let {
                    sendPlayEvent(it)
                }
            }
            else -> {
            }
        }
    }

    override fun onPaused() {
        stopSession()
    }
}
