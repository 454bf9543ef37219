/*
 * Listens to player callbacks and turns player errors into analytics events for the stream that is
 * loading. onLoadRequested records the stream, and onPaused and onLoadingChanged drop it. Errors
 * that arrive while no stream is held are not reported. Fatal errors become a play event named
 * after the stream's content type, plus a media error event for content errors; STAT and NON_FATAL
 * errors become player events. When trick mode is on, event keys are tagged through the prefix and
 * suffix helpers.
 */
package analytics.reporting

import android.os.Bundle
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.tv.v2.model.ErrorType
import com.dalrera.android.tv.v2.model.MediaPlayerError
import com.dalrera.android.tv.v2.model.MediaStream
import org.slf4j.LoggerFactory
import media.player.MediaPlayer
import media.player.PlaybackListener
import player.exo.PlaybackConfig

internal class PlayerEventReporter(
    private val exoMediaPlayerReporter: PlaybackConfig.PlaybackCallbacks,
    private val isTrickModeActivated: Boolean
) : PlaybackListener {

    companion object {
        private val log = LoggerFactory.getLogger(PlayerEventReporter::class.java)
    }

    /**
     * Null between a pause or loading change and the next load request; onPlayerError checks it to
     * decide whether to report at all.
     */
    private var stream: MediaStream? = null

    private var errorCount = 0

    /**
     * Criticalities other than FATAL, STAT and NON_FATAL are dropped silently.
     */
    override fun onPlayerError(mediaPlayerError: MediaPlayerError) {
        stream?.let { currentStream ->
            when (mediaPlayerError.criticality) {
                ErrorType.FATAL -> sendFatalError(currentStream, mediaPlayerError)
                ErrorType.STAT,
                ErrorType.NON_FATAL -> sendNonFatalError(currentStream, mediaPlayerError)
                else -> {
                    // do nothing
                }
            }
        }
    }

    override fun onPaused() {
        clearStream()
    }

    override fun onLoadRequested(
        mediaInfo: PlaybackListener.MediaInfo2,
        mediaPlayer: MediaPlayer,
        reloadingType: MediaPlayer.ReloadPolicy
    ) {
        // The counter is cleared on every load request, whatever the reload policy.
        clearStream()
        stream = mediaInfo.stream
        errorCount = 0

        // Only a reload that keeps the error counter is reported, as a "retry" player event.
        when (reloadingType) {
            MediaPlayer.ReloadPolicy.RELOAD_WITHOUT_ERROR_COUNTER_RESET -> {
                exoMediaPlayerReporter.eventRepository.onEvent(
                    Event.builder()
                        .setType("dalrera-player")
                        .setKey("event")
                        .setValue("retry")
                        .build()
                )
            }
            else -> {
            }
        }
    }

    override fun onResolutionChanged(width: Int, height: Int) {
        errorCount++
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        clearStream()
    }

    /**
     * Reports unclosed DRM sessions when more than one session is open.
     */
    override fun onDrmMaxSessions(
        drmSessionNumber: Int,
        drmMaxOpenedSessionNumber: Int?
    ) {
        // The value is the session count and whether it reached the maximum: 3 sessions with a
        // maximum of 2 gives "3:true"; a null maximum becomes -1, so the flag is then always true.
        if (drmSessionNumber > 1) {
            exoMediaPlayerReporter.eventRepository.onEvent(
                Event.builder()
                    .setType("dalrera-player")
                    .setKey("unclosed_sessions")
                    .setValue("${drmSessionNumber}:${drmSessionNumber >= (drmMaxOpenedSessionNumber ?: -1)}")
                    .build()
            )
        }
    }

    /**
     * Bundle.getString yields null for keys whose value is not a String, so such extras are put
     * with a null value.
     */
    private fun addBundleExtras(builder: Event.Builder, bundle: Bundle) {
        bundle.keySet().forEach { key ->
            builder.putKeyValue(key, bundle.getString(key))
        }
    }

    private fun sendFatalError(
        stream: MediaStream,
        error: MediaPlayerError
    ) {
        // The play event is skipped for content types that resolveEventName does not map, but the
        // media error below still depends only on isContentError.
        resolveEventName(stream)?.let { eventName ->
            val errorStr = "${error.code}#${error.message}"

            val builder = Event.builder()
                .setErrorType()
                .setKey(eventName)
                .setValue(errorStr)
                .setKvStore(error.metadata)
                .apply {
                    error.exception?.message?.let {
                        setInfo(it)
                    }
                }
                .setThrowable(error.exception)

            exoMediaPlayerReporter.buildExtras(stream)?.let {
                addBundleExtras(builder, it)
            }

            exoMediaPlayerReporter.eventRepository.onEvent(builder.build())
        }

        if (error.isContentError) {
            sendMediaError(
                stream = stream,
                error = error
            )
        }
    }

    /**
     * The key is the error code, prefixed in trick mode, and the message is the value, unlike the
     * fatal path, which packs code and message into one value.
     */
    private fun sendNonFatalError(
        stream: MediaStream,
        error: MediaPlayerError
    ) {
        val builder = Event.builder()
            .setType("dalrera-player")
            .setKey(prefixTrickMode(error.code))
            .setValue(error.message)
            .setKvStore(error.metadata)
            .apply {
                error.exception?.message?.let {
                    setInfo(it)
                }
            }
            .setThrowable(error.exception)

        exoMediaPlayerReporter.buildExtras(stream)?.let {
            addBundleExtras(builder, it)
        }

        exoMediaPlayerReporter.eventRepository.onEvent(builder.build())
    }

    private fun sendMediaError(
        stream: MediaStream,
        error: MediaPlayerError
    ) {
        // Streams without mediaContent produce no media error event, since the value needs the
        // content id and title.
        stream.mediaContent?.let { content ->

            val errorCode = "${error.code}#${error.message}"

            val builder = Event.builder()
                .setType("player_media_error")
                .setKey(prefixTrickMode(errorCode))
                .setValue("${content.id} - ${content.title}")
                .setKvStore(error.metadata)
                .apply {
                    setInfo(errorCode)
                }

            exoMediaPlayerReporter.buildExtras(stream)?.let {
                addBundleExtras(builder, it)
            }

            exoMediaPlayerReporter.eventRepository.onEvent(builder.build())
        }
    }

    /**
     * For example, "E12" becomes "trickmode:E12" in trick mode; null and empty strings pass
     * through unchanged.
     */
    private fun prefixTrickMode(value: String?) = value?.let {
        if (!isTrickModeActivated || it.isEmpty()) it else "trickmode:$it"
    }

    /**
     * For example, "live_play" becomes "live_play_trickmode" in trick mode.
     */
    private fun suffixTrickMode(value: String?) = value?.let {
        if (!isTrickModeActivated || it.isEmpty()) it else "${it}_trickmode"
    }

    private fun resolveEventName(mediaStream: MediaStream): String? {
        return when (mediaStream.type) {
            MediaStream.ContentType.LIVE ->
                "live_play"
            MediaStream.ContentType.LIVE_RESTART ->
                "restart_play"
            MediaStream.ContentType.REPLAY ->
                "catchup_play"
            MediaStream.ContentType.VOD ->
                "vod_play"
            MediaStream.ContentType.NPVR ->
                "npvr_play"
            MediaStream.ContentType.RADIO ->
                "radio_play"
            else -> null
        }?.let {
            suffixTrickMode(it)
        }
    }

    private fun clearStream() {
        stream = null
    }

}
