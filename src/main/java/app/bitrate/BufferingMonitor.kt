/*
 * Counts rebuffering events in a sliding five-minute window and reports low bandwidth when the
 * count and the bandwidth allow it. A report needs at least five events and a measured bandwidth
 * below the highest selected video bitrate. A report clears the history, passes a localized
 * bitrate string to the playback callbacks and notifies the error reporter when one is set. The
 * timestamp list is locked on itself, so recording and clearing never interleave.
 */
package app.bitrate

import android.content.res.Resources
import androidx.media3.exoplayer.upstream.BandwidthMeter
import analytics.reporting.PlayerErrorReporter
import org.slf4j.LoggerFactory
import player.exo.AdStrings
import player.exo.PlaybackConfig
import player.exo.TrackSelector2
import java.util.Locale

class BufferingMonitor(
    private val trackHandler: TrackSelector2,
    private val bandwidthMeter: BandwidthMeter,
    private val exoMediaPlayerCallback: PlaybackConfig,
    private val mediaPlayerErrorDispatcher: PlayerErrorReporter?,
    private val resources: Resources
) {

    private val bufferingTimestamps = mutableListOf<Long>()

    fun recordBufferingEvent(timestamp: Long) {
        val bufferingCount = synchronized(bufferingTimestamps) {
            // Drops events more than five minutes (300,000 ms) older than this one. For example,
            // with timestamp 400,000 an entry at 50,000 is removed.
            bufferingTimestamps.removeAll { timestamp - it > 5 * 60 * 1000 }
            bufferingTimestamps.add(timestamp)
            bufferingTimestamps.size
        }
        maybeReportLowBandwidth(bufferingCount)
    }

    private fun maybeReportLowBandwidth(bufferingCount: Int) {
        if (bufferingCount >= 5) {
            val selectedMax = trackHandler.getMaxVideoBitrate()
            val bitrateEstimate = bandwidthMeter.bitrateEstimate
            // Reports only for a non-negative selected maximum above the estimate. Otherwise the
            // history is kept and the next event checks again.
            if (selectedMax >= 0 && bitrateEstimate < selectedMax) {
                clearBufferingHistory()
                val playbackCallbacks = exoMediaPlayerCallback.playbackCallbacks
                playbackCallbacks?.onDrmInfo(formatBitrate(bitrateEstimate))
                mediaPlayerErrorDispatcher?.reportLowBandwidth()
            }
        }
    }

    private fun formatBitrate(bitrate: Long): String {
        // Picks the unit by size: 2,500,000 gives 2.5 with the Mbps string, 800,000 and exactly
        // 1,000,000 go to kbps as 800.0 and 1000.0, and 900 stays a whole number.
        return if (bitrate > 1_000_000) {
            String.format(Locale.getDefault(), resources.getString(AdStrings.player_core_bitrate_mbps), bitrate / 1_000_000f)
        } else if (bitrate > 1000) {
            String.format(Locale.getDefault(), resources.getString(AdStrings.player_core_bitrate_kbps), bitrate / 1_000.0f)
        } else {
            String.format(Locale.getDefault(), resources.getString(AdStrings.player_core_bitrate_bps), bitrate)
        }
    }

    fun clearBufferingHistory() {
        synchronized(bufferingTimestamps) {
            bufferingTimestamps.clear()
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(BufferingMonitor::class.java)
    }
}
