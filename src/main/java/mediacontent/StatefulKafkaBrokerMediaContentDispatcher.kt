/*
 * Turns playback events into throttled audience reports sent through a PlaybackReporter. The
 * expected order is onPlaybackStarted, then onPlaybackPosition and the track setters, then
 * onPlaybackStopped. Across those calls the instance keeps the event sequence, the live start
 * time, the last position and per-contentId maps. A position update for Linear or Unlinear content
 * reports only when no report exists yet for that contentId or its threshold has passed. Stopping
 * Unlinear content sends a final report marked ended. Each report runs in its own non-cancellable
 * IO coroutine, and all state sits in plain fields and HashMaps with no locking.
 */
package mediacontent

import android.text.TextUtils
import app.playback2.PlaybackReporter
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Thresholds are the minimum gap in ms between reports for one contentId: 300000 by default for
 * linear content and 30000 for unlinear content.
 */
class StatefulKafkaBrokerMediaContentDispatcher(
    private val linearUpdateThresholdMs: Long = TimeUnit.MINUTES.toMillis(5),
    private val unlinearUpdateThresholdMs: Long = TimeUnit.SECONDS.toMillis(30),
    private val kafkaBrokerDataService: PlaybackReporter
) {
    companion object {
        private val logger: Logger = LoggerFactory.getLogger(StatefulKafkaBrokerMediaContentDispatcher::class.java)
    }
    /**
     * Snapshot of the latest position, which onPlaybackStopped reads to build the final Unlinear
     * report.
     */
    private class LastPosition(val positionMs: Long, val durationMs: Long) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || other !is LastPosition) return false
            return other.positionMs == this.positionMs && other.durationMs == this.durationMs
        }

        override fun hashCode(): Int {
            var result = positionMs.hashCode()
            result = 31 * result + durationMs.hashCode()
            return result
        }

        override fun toString(): String {
            return "LastPosition(positionMs=$positionMs, durationMs=$durationMs)"
        }
    }

    /**
     * Shared by live and VOD reports and reset by onPlaybackStarted, so the first report after a
     * start carries sequence 1.
     */
    private var eventCount: Int = 0
    /**
     * Set only when playback starts with Linear content, and cleared on stop; it feeds
     * watchDurationSec.
     */
    private var startTimeMs: Long? = null

    /**
     * Not keyed by content: a position for any content overwrites it.
     */
    private var lastPosition: LastPosition? = null

    /**
     * Caption, audio and stream maps are keyed by contentId and cleared for that id in
     * onPlaybackStopped.
     */
    private val captionTracks = HashMap<String, String>()
    private val audioTracks = HashMap<String, String>()
    private val streamIndexes = HashMap<String, Int>()
    /**
     * Unlike the track maps, entries here are never removed, so restarting the same content within
     * its threshold delays its first report.
     */
    private val lastReportTimes = HashMap<String, Long>()

    private fun reportLiveAudienceToKafkaBroker(content: MediaContent.Linear,
                                                captionTrack: String?,
                                                audioTrack: String?,
                                                streamIndex: Int?) {
        // The counter is incremented and startTimeMs read on the calling thread before launching.
        // Each report therefore keeps its own number, and the start time cannot be lost if
        // onPlaybackStopped nulls the field first.
        val sequence = ++eventCount
        val startedAtMs = startTimeMs
        // The scope is created per call and not kept, and NonCancellable means nothing here can
        // cancel or await the report.
        CoroutineScope(Dispatchers.IO + NonCancellable).launch {
            // watchDurationSec is whole seconds since the start, measured when the coroutine runs:
            // a start 125400 ms earlier gives 125. It is null when no start time was captured.
            kafkaBrokerDataService.reportLiveAudience(
                channelName = content.channelName,
                channelServiceId = content.channelServiceId,
                logicalNumber = content.channelLogicalNumber,
                groupId = content.groupId,
                videoType = content.videoType,
                transportType = content.transportType,
                encryption = content.encryptionType,
                logSequence = sequence,
                url = content.streamingSourceUrl,
                captionTrackLanguageCode = captionTrack,
                audioTrackLanguageCode = audioTrack,
                streamIndex = streamIndex,
                watchDurationSec = startedAtMs?.let { ((System.currentTimeMillis() - it) / 1000) }
            )
        }
    }

    private fun reportVodAudienceToKafkaBroker(content: MediaContent.Unlinear,
                                               positionMs: Long,
                                               durationMs: Long,
                                               captionTrack: String?,
                                               audioTrack: String?,
                                               streamIndex: Int?,
                                               ended: Boolean) {
        // Uses the same counter as live reports, so sequences interleave across both kinds.
        val sequence = ++eventCount
        CoroutineScope(Dispatchers.IO + NonCancellable).launch {
            kafkaBrokerDataService.reportVodAudience(
                mediaIdentifier = content.contentId,
                groupId = content.groupId,
                storeId = content.storeId,
                offerId = content.offerId,
                currentTimeMs = positionMs,
                totalTimeMs = durationMs,
                videoType = content.videoType,
                transportType = content.transportType,
                encryption = content.encryptionType,
                mediaType = content.mediaType,
                logSequence = sequence,
                url = content.streamingSourceUrl,
                captionTrackLanguageCode = captionTrack,
                audioTrackLanguageCode = audioTrack,
                streamIndex = streamIndex,
                isEnded = ended
            )
        }
    }

    fun onPlaybackStarted(mediaContent: MediaContent) {
        // Starting resets the sequence but not lastReportTimes.
        eventCount = 0
        // Any non-Linear content leaves startTimeMs null.
        startTimeMs = mediaContent.takeIf { it is MediaContent.Linear }?.let { System.currentTimeMillis() }
    }

    fun onPlaybackStopped(mediaContent: MediaContent) {
        // A final report needs both a position seen since the last stop and Unlinear content.
        // Positions under 10000 ms are sent as 0: 9500 becomes 0, while 10000 stays 10000.
        lastPosition?.let { position ->
            if(mediaContent is MediaContent.Unlinear) {
                reportVodAudienceToKafkaBroker(
                    content = mediaContent,
                    positionMs = when (position.positionMs < TimeUnit.SECONDS.toMillis(10)) {
                        true -> 0
                        else -> position.positionMs
                    },
                    durationMs = position.durationMs,
                    captionTrack = captionTracks[mediaContent.contentId],
                    audioTrack = audioTracks[mediaContent.contentId],
                    streamIndex = streamIndexes[mediaContent.contentId],
                    ended = true
                )
            }
        }
        // Cleared so the next session cannot send this stale position as its final one.
        lastPosition = null

        // Removal comes after the final report, which still reads these track values.
        mediaContent.contentId.let { contentId ->
            captionTracks.remove(contentId)
            audioTracks.remove(contentId)
            streamIndexes.remove(contentId)
        }

        startTimeMs = null
    }

    /**
     * An empty string removes the entry, so later reports send null instead of an empty code.
     */
    fun setAudioTrack(mediaContent: MediaContent, audioTrack: String) {
        if (TextUtils.isEmpty(audioTrack)) {
            audioTracks.remove(mediaContent.contentId)
        } else {
            audioTracks[mediaContent.contentId] = audioTrack
        }
    }

    fun setStreamIndex(mediaContent: MediaContent, streamIndex: Long) {
        // toInt keeps only the low 32 bits of the Long.
        streamIndexes[mediaContent.contentId] = streamIndex.toInt()
    }

    fun setCaptionTrack(mediaContent: MediaContent, captionTrack: String) {
        if (TextUtils.isEmpty(captionTrack)) {
            captionTracks.remove(mediaContent.contentId)
        } else {
            captionTracks[mediaContent.contentId] = captionTrack
        }
    }

    fun onPlaybackPosition(mediaContent: MediaContent, positionMs: Long, durationMs: Long) {
        // Stored before the throttle check, so onPlaybackStopped sees the newest position even
        // when no report is sent.
        this.lastPosition = LastPosition(positionMs, durationMs)

        when(mediaContent) {
            is MediaContent.Unlinear -> {
                lastReportTimes[mediaContent.contentId].let { lastReport ->
                    when(lastReport == null || System.currentTimeMillis() - lastReport > unlinearUpdateThresholdMs) {
                        true -> {
                            reportVodAudienceToKafkaBroker(
                                content = mediaContent,
                                positionMs = when (positionMs < TimeUnit.SECONDS.toMillis(10)) {
                                    // Positions under 10 seconds are sent as 0, as in the final
                                    // report.
                                    true -> 0
                                    else -> positionMs
                                },
                                durationMs = durationMs,
                                captionTrack = captionTracks[mediaContent.contentId],
                                audioTrack = audioTracks[mediaContent.contentId],
                                streamIndex = streamIndexes[mediaContent.contentId],
                                ended = false
                            )

                            // The time recorded is when the report was launched, not when it was
                            // delivered.
                            lastReportTimes[mediaContent.contentId] = System.currentTimeMillis()
                        }
                        false -> {}
                    }
                }
            }
            is MediaContent.Linear -> {
                lastReportTimes[mediaContent.contentId].let { lastReport ->
                    when(lastReport == null || System.currentTimeMillis() - lastReport > linearUpdateThresholdMs) {
                        true -> {
                            reportLiveAudienceToKafkaBroker(
                                content = mediaContent,
                                captionTrack = captionTracks[mediaContent.contentId],
                                audioTrack = audioTracks[mediaContent.contentId],
                                streamIndex = streamIndexes[mediaContent.contentId]
                            )

                            lastReportTimes[mediaContent.contentId] = System.currentTimeMillis()
                        }
                        false -> {}
                    }
                }
            }
            is MediaContent.Unsupported -> {
                // Unsupported and Undetermined content send nothing. They only refresh the
                // timestamp on a fixed 30-second gap, ignoring the constructor thresholds.
                lastReportTimes[mediaContent.contentId].let { lastReport ->
                    when(lastReport == null || System.currentTimeMillis() - lastReport > TimeUnit.SECONDS.toMillis(30)) {
                        true -> {
                            lastReportTimes[mediaContent.contentId] = System.currentTimeMillis()
                        }
                        false -> {}
                    }
                }
            }
            is MediaContent.Undetermined -> {
                // All Undetermined values share one key, so they share one timestamp.
                lastReportTimes[mediaContent.contentId].let { lastReport ->
                    when(lastReport == null || System.currentTimeMillis() - lastReport > TimeUnit.SECONDS.toMillis(30)) {
                        true -> {
                            lastReportTimes[mediaContent.contentId] = System.currentTimeMillis()
                        }
                        false -> {}
                    }
                }
            }
        }
    }
}
