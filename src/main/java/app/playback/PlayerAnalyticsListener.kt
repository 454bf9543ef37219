/*
 * Forwards Media3 analytics events into a PlaybackStats instance held through a soft reference, so
 * every handler quietly does nothing once that instance has been cleared. Each callback reads one
 * or two fields of its event and passes them to a single stats setter; there is no other shared
 * state and no required call order.
 */
package app.playback

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import org.slf4j.LoggerFactory
import java.lang.ref.SoftReference

/**
 * Reads playback information from the player analytics events (video size, codecs, dropped frames,
 * loaded chunks, first rendered frame) and forwards it to the playback stats.
 */
class PlayerAnalyticsListener(exoPlayerQS: PlaybackStats) : AnalyticsListener {

    companion object {
        private val LOG = LoggerFactory.getLogger(PlayerAnalyticsListener::class.java)
    }

    /**
     * Softly held, so this listener does not keep the stats alive, and they may be cleared under
     * memory pressure, after which events are dropped.
     */
    private val qosRef: SoftReference<PlaybackStats> = SoftReference(exoPlayerQS)

    override fun onVideoSizeChanged(
        eventTime: AnalyticsListener.EventTime,
        videoSize: VideoSize
    ) {
        qosRef.get()?.setVideoSize(videoSize.width, videoSize.height)
    }

    override fun onVideoInputFormatChanged(
        eventTime: AnalyticsListener.EventTime,
        format: Format,
        decoderReuseEvaluation: DecoderReuseEvaluation?
    ) {
        // The new video format's codec string is what goes to setMediaId.
        qosRef.get()?.setMediaId(format.codecs)
    }

    override fun onDroppedVideoFrames(
        eventTime: AnalyticsListener.EventTime,
        droppedFrames: Int,
        elapsedMs: Long
    ) {
        qosRef.get()?.setDroppedFrames(droppedFrames, elapsedMs)
    }

    override fun onLoadCompleted(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        // Loads with no media start time are skipped, so the C.TIME_UNSET sentinel never reaches
        // setEndTime.
        if (mediaLoadData.mediaStartTimeMs == C.TIME_UNSET) {
            return
        }
        qosRef.get()?.setEndTime(mediaLoadData.mediaStartTimeMs, mediaLoadData.mediaEndTimeMs)
    }

    override fun onRenderedFirstFrame(eventTime: AnalyticsListener.EventTime, output: Any, renderTimeMs: Long) {
        qosRef.get()?.resetStopTime()
    }

    override fun onAudioInputFormatChanged(
        eventTime: AnalyticsListener.EventTime,
        format: Format,
        decoderReuseEvaluation: DecoderReuseEvaluation?
    ) {
        // The audio format's codec string is what goes to setTitle.
        qosRef.get()?.setTitle(format.codecs)
    }

}
