/*
 * Maps a player position onto a recording's time window and draws it on seek bars. setupRecord
 * must run first. It stores the record's begin and end timestamps and derives stream offsets from
 * the session's first stream, with fallbacks and clamping to zero. setMediaPosition supplies the
 * player position that the other methods read. updateProgress and isBufferedEnough shift that
 * position by streamOffset and compare it with wall-clock time since the record began.
 * isPercentWatched compares it with the broadcast markers. Both updateProgress and
 * isBufferedEnough overwrite lastProgress, and updateProgress reuses its old value when no
 * position is set.
 */
package recordplayer

import android.content.Context
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.compose.runtime.internal.StabilityInferred
import app.activityhelper.AnalyticsTracker
import common.R
import com.dalrera.android.tv.record.model.Record
import com.dalrera.android.tv.record.model.RecordSession
import media.player.MediaPosition
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.max
import org.slf4j.Logger
import org.slf4j.LoggerFactory

@Suppress("RedundantVisibilityModifier")
@StabilityInferred(parameters = 0)
class RecordProgressTracker {

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(RecordProgressTracker::class.java)
    }

    /**
     * While null, both checks return false and updateProgress draws a zero max and zero secondary
     * progress.
     */
    private var playerPosition: MediaPosition? = null
    private var lastProgress = 0
    private var startTime = -1L
    private var endTime = -1L
    /**
     * Milliseconds from the stream's begin to the record's begin; -1 until setupRecord, which
     * makes both checks return false.
     */
    private var streamOffset = -1L
    private var endOffset = -1L
    private var markStart = -1L
    private var markEnd = -1L
    private var streamStart = -1L

    /**
     * Wall-clock milliseconds since the record began, capped at its end: with start 1 000 000 and
     * end 4 600 000, the value at 2 200 000 is 1 200 000, and after the end it stays 3 600 000.
     */
    private fun elapsedTime(): Int {
        val time = minOf(endTime, System.currentTimeMillis())
        return (time - startTime).toInt()
    }

    /**
     * Turns a position counted from the stream start into one counted from the record start,
     * floored at 0: position 400 000 with streamOffset 300 000 gives 100 000. A contentDuration
     * below 2 always gives 0.
     */
    private fun toStreamPosition(currentMediaPositionMs: Long, contentDuration: Long): Int {
        val elapsedTime = elapsedTime()
        val relativeTime = if (contentDuration < 2) {
            0
        } else {
            (currentMediaPositionMs.toInt() - streamOffset).toInt()
        }
        return max(relativeTime, 0)
    }

    /**
     * Nothing is drawn when there are no bars or contentDuration is 0 or less.
     */
    private fun updateSeekBars(contentDuration: Long, secondaryProgress: Int, duration: Int, progress: Int, vararg seekBarList: AppCompatSeekBar) {
        if(seekBarList.isNotEmpty()) {
            if(contentDuration > 0) {
                seekBarList.forEach {
                    // max is set before progress, because ProgressBar clamps progress to the
                    // current max.
                    it.max = duration
                    it.progress = progress
                    it.secondaryProgress = 0
                    it.secondaryProgress = secondaryProgress
                }
            }
        }
    }

    /**
     * Returns 0 before setupRecord; afterwards it returns streamOffset, which setupRecord never
     * leaves negative.
     */
    val beginOffsetMs: Long
        get() = if(startTime == -1L) 0 else this.streamOffset

    /**
     * Return if current player position has reached the live elapsed position
     */
    fun isBufferedEnough(contentDuration: Long): Boolean {
        // Also refreshes lastProgress. The result is true once the shifted position has caught up
        // with wall-clock elapsed time.
        if (streamOffset != -1L) {
            playerPosition?.let { position ->
                lastProgress = toStreamPosition(position.getPosition(TimeUnit.MILLISECONDS), contentDuration)
                val elapsedTime = elapsedTime()
                return lastProgress >= elapsedTime
            }
        }
        return false
    }

    /**
     * Return if current player position has passed the given proportion of the broadcast marker duration
     * percent is the proportion of the marker duration to be considered as watched (ie. 0.5f for half)
     */
    fun isPercentWatched(contentDuration: Long, percent: Float): Boolean {
        if (streamOffset != -1L) {
            playerPosition?.let { position ->
                val progress = position.getPosition(TimeUnit.MILLISECONDS)
                val duration = markEnd - markStart
                if (duration > 0L && markStart >= streamStart) {
                    // The raw player position is compared, unshifted: with streamStart 0, markers
                    // 120 000 to 3 720 000 and percent 0.5, the target is 120 000 + 1 800 000 = 1
                    // 920 000.
                    return progress >= markStart - streamStart + (duration * percent).toLong()
                }
            }
        }
        return false
    }

    /**
     * Returns broadcast duration.
     */
    val durationMs: Long
        get() = endTime - startTime

    fun setMediaPosition(mediaPosition: MediaPosition) {
        this.playerPosition = mediaPosition
    }

    fun setupRecord(context: Context, record: Record, gen8RecordSession: RecordSession) {
        this.startTime = record.beginTimestamp
        this.endTime = record.endTimestamp
        // Resets the previous record's values so a missing stream or a failed read cannot reuse
        // them.
        streamOffset = -1L
        endOffset = -1L
        markStart = -1L
        markEnd = -1L
        streamStart = -1L

        // Only the first stream is read. With none, both offsets stay -1, are clamped to 0 below
        // and are reported as "0".
        val stream = gen8RecordSession.recordStreams.firstOrNull()
        if (stream != null) {
            // on failure, default beginOffset to 5 min
            try {
                streamStart = stream.getStreamBeginTimestamp()
                val streamEnd = stream.getStreamEndTimestamp()

                markStart = stream.getBroadcastBeginTimestamp()
                markEnd = stream.getBroadcastEndTimestamp()
                // A record beginning 600 000 ms after the stream start gives streamOffset 600 000.
                streamOffset = startTime - streamStart
                endOffset = streamEnd - endTime
            } catch (e: Exception) {
                streamOffset = 5 * 60 * 1000L
                endOffset = 30 * 60 * 1000L
            }
        }

        /*
        default beginOffset to ZERO
         */
        if (streamOffset < 0) {
            // Reports the negative offset in whole minutes, truncated: -150 000 ms is reported as
            // "2".
            AnalyticsTracker.trackError(context.getString(R.string.record_wrong_stamp_start), (abs(streamOffset) / 1000 / 60).toString())
            streamOffset = 0L
        }

        /*
        default endOffset to ZERO
         */
        if (endOffset < 0) {
            AnalyticsTracker.trackError(context.getString(R.string.record_wrong_stamp_end), (abs(endOffset) / 1000 / 60).toString())
            endOffset = 0L
        }
    }

    /**
     * Met à jour l'avancement de la lecture d'un record sur les barres de progression.
     *
     * @param contentDuration durée totale du contenu
     * @param seekBarList les barres de progression à mettre à jour
     */
    fun updateProgress(contentDuration: Long, vararg seekBarList: AppCompatSeekBar) {
        val elapsedTime: Int
        val streamDuration: Int
        if (playerPosition != null) {
            streamDuration = this.durationMs.toInt()
            elapsedTime = elapsedTime()
            lastProgress = toStreamPosition(playerPosition!!.getPosition(TimeUnit.MILLISECONDS), contentDuration)
        } else {
            elapsedTime = 0
            streamDuration = 0
        }
        // Record length is used as max, the shifted position as progress and the wall-clock
        // elapsed time as secondary progress.
        updateSeekBars(
            contentDuration,
            duration = streamDuration,
            progress = lastProgress,
            secondaryProgress = elapsedTime,
            seekBarList = *seekBarList
        )
    }
}
