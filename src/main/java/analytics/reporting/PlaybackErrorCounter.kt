/*
 * Turns a stream of playback error calls into periodic STAT error reports for the current stream.
 * recordError counts at most one error per minute in errorCount, while totalErrorCount and
 * totalErrorValue take every call. After an hour-long window, the counters are flushed through
 * sendStatEvent and cleared. setStream flushes and clears them when the stream changes. reset
 * flushes and clears them only while a window is open and a stream is set.
 */
package analytics.reporting

import android.os.Bundle
import com.dalrera.android.tv.v2.model.ErrorType
import com.dalrera.android.tv.v2.model.MediaPlayerError
import com.dalrera.android.tv.v2.model.MediaStream
import org.slf4j.LoggerFactory

internal class PlaybackErrorCounter(
    private val key: String,
    private val mediaPlayerErrorDispatcher: PlayerErrorReporter
) {

    companion object {
        private val log = LoggerFactory.getLogger(PlaybackErrorCounter::class.java)
    }

    private var stream: MediaStream? = null

    private var windowStart = 0L

    private var lastErrorTime = 0L
    private var errorCount = 0

    private var totalErrorCount = 0
    private var totalErrorValue = 0

    /**
     * Sends nothing when no error was counted in the current window, so clearing an empty window
     * reports nothing; the rate-limited count is sent as a string, with the totals carried in a
     * Bundle.
     */
    private fun sendStatEvent() {
        val count = errorCount
        if (count > 0) {
            mediaPlayerErrorDispatcher.report(
                MediaPlayerError(
                    key,
                    count.toString(),
                    stream,
                    null,
                    Bundle().apply {
                        putString("totalErrorCount", totalErrorCount.toString())

                        val totalErrorValueLocal = totalErrorValue
                        // The value total is added only when positive, so callers that never pass
                        // a value send just the count.
                        if (totalErrorValueLocal > 0) {
                            putString("totalErrorValue", totalErrorValueLocal.toString())
                        }
                    },
                    ErrorType.STAT
                )
            )
        }
    }

    // Counts at most one error per minute; the stats are sent and reset once the one-hour window has elapsed.
    fun recordError(value: Int = 0) {
        val timeNow = System.currentTimeMillis()

        if (windowStart == 0L) {
            windowStart = timeNow
        }

        // The rollover check runs before counting, so the error that closes the old window is
        // counted in the fresh one.
        if ((timeNow - windowStart) > 60 * 60 * 1000L) {
            sendStatEvent()
            windowStart = timeNow
            lastErrorTime = 0L
            errorCount = 0
            totalErrorCount = 0
            totalErrorValue = 0
        }

        // Since lastErrorTime starts at 0, the first error is always counted; with errors at 0 s,
        // 30 s and 90 s, errorCount ends at 2 (30000 is not above 60000) while totalErrorCount is
        // 3.
        if ((timeNow - lastErrorTime) > 60 * 1000L) {
            lastErrorTime = timeNow
            ++errorCount
        }

        totalErrorCount++
        totalErrorValue += value
    }

    fun reset() {
        if (windowStart > 0L && stream != null) {
            sendStatEvent()
            windowStart = 0L
            lastErrorTime = 0L
            errorCount = 0
            totalErrorCount = 0
            totalErrorValue = 0
        }
    }

    fun setStream(value: MediaStream?) {
        if (value != stream) {
            if (stream != null) {
                sendStatEvent()
            }
            windowStart = 0L
            lastErrorTime = 0L
            errorCount = 0
            totalErrorCount = 0
            totalErrorValue = 0
        }
        stream = value
    }
}
