/*
 * Remembers the last video format and an imposed resolution limit, and tracks whether selection is
 * automatic. Setting a new limit turns automatic selection off. It turns on again once the
 * rendered size matches the last recorded format and fits within the limit. isWithinLimit accepts
 * any format when no limit is set.
 */
package app.bitrate

import androidx.media3.common.Format
import org.slf4j.LoggerFactory

class ResolutionTracker {
    private var lastFormat: Format? = null
    private var resolutionLimit: Pair<Int, Int>? = null
    private var autoSelecting = true

    fun recordFormat(format: Format) {
        if (lastFormat?.width != format.width || lastFormat?.height != format.height) {
            lastFormat = format
        }
    }

    fun setResolutionLimit(imposedQuality: Pair<Int, Int>?) {
        // Repeating the same limit does not turn automatic selection off again, and null keeps the
        // current limit.
        if (imposedQuality != null && resolutionLimit?.equals(imposedQuality) != true) {
            this.resolutionLimit = imposedQuality
            autoSelecting = false
        }
    }

    fun onVideoSizeChanged(width: Int, height: Int) {
        if (!autoSelecting && lastFormat?.width == width && lastFormat?.height == height
            && (resolutionLimit == null || (width <= resolutionLimit?.first ?: 0 && height <= resolutionLimit?.second ?: 0))) {
            autoSelecting = true
        }
    }

    fun isWithinLimit(format: Format, trackBitrate: Int, effectiveBitrate: Long): Boolean {
        return resolutionLimit?.let {
            format.width <= it.first && format.height <= it.second
        } ?: true
    }

    fun isAutoSelecting(): Boolean {
        return autoSelecting
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(ResolutionTracker::class.java)
    }
}
