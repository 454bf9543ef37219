/*
 * Holds the timing state for a live program's seek bar and turns it into seek bar ranges, label
 * text and label positions. That state is the current program, the program playback began on, the
 * offsets before and after it, and whether playback is paused. restore seeds the state from a
 * PlaybackWindow, and setProgram, setMediaPosition and setDuration update it as playback moves on.
 * updateProgress then writes max, progress and secondary progress to each bar, while
 * updateTranslations and updateLabels move the text views. Views are passed in on each call and
 * never stored.
 */
package app.guide.player

import android.graphics.Point
import android.graphics.Rect
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import com.dalrera.android.tv.live.model.Program
import app.deeplink2.PlaybackWindow
import app.extension.TimeFormat
import media.player.MediaPosition
import java.util.concurrent.TimeUnit

class ProgramTimelineController {
    companion object {
        private val logger: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(ProgramTimelineController::class.java)
    }

    // --- State variables ---
    private var mediaPosition: MediaPosition? = null
    private var program: Program? = null
    private var startProgram: Program? = null
    /**
     * Milliseconds of playable content before the program's start, taken from the window's start
     * offset; they widen the timeline to the left.
     */
    private var pausedOffset = 0L
    /**
     * Milliseconds past the program's end, taken from the window's end offset; they widen the
     * timeline to the right.
     */
    private var bufferOffset = 0L
    private var isPaused = false
    private var progressValue = 0
    private var durationMs = 0L
    /**
     * Stays true only while restore has seen both offsets at zero; while it holds,
     * updateTranslations leaves both labels untranslated.
     */
    private var atStart = true

    // --- Temp objects for rects and points ---
    private val tmpPoint1 = Point()
    private val tmpPoint2 = Point()
    private val tmpPoint3 = Point()
    private val tmpRect1 = Rect()
    private val tmpRect2 = Rect()
    private val tmpRect3 = Rect()

    /**
     * If the content is shorter than the available span, the content's end is aligned with the
     * span's end. For example, with maxAvailable 600000, contentDuration 200000 and position
     * 50000, the result is 600000 - 150000 = 450000. Otherwise the raw position is used.
     */
    private fun computeSecondaryProgress(currentMediaPositionMs: Long, contentDuration: Long, maxAvailable: Int): Int {
        return if (contentDuration < maxAvailable.toLong()) {
            val progress = maxAvailable.toLong() - (contentDuration - currentMediaPositionMs)
            progress.toInt()
        } else {
            currentMediaPositionMs.toInt()
        }
    }

    private fun formatLabel(seekbarPosition: Long): String {
        val mp = mediaPosition
        val p = program
        return if (mp == null || p == null || mp.type != MediaPosition.Type.LINEAR) {
            TimeFormat.formatClock(seekbarPosition)
        } else {
            // Bar zero maps to the program start minus the paused offset. With a 20:00 start, a
            // 10-minute offset and a 25-minute position, the label reads 20:15.
            TimeFormat.formatHourMinute(p.startDateMs - pausedOffset + seekbarPosition)
        }
    }

    private fun setProgressBars(
        contentDuration: Long,
        secondaryProgress: Int,
        duration: Int,
        progress: Int,
        vararg seekBarList: AppCompatSeekBar
    ) {
        // If there are no bars, or the content duration is zero or negative, the bars keep their
        // previous values.
        if (seekBarList.isNotEmpty() && contentDuration > 0) {
            seekBarList.forEach {
                it.max = duration
                it.progress = progress
                // ProgressBar skips a same-value secondaryProgress assignment, so resetting to
                // zero first forces the next one to apply.
                it.secondaryProgress = 0
                it.secondaryProgress = secondaryProgress
            }
        }
    }

    // --- Getters and setters for state ---
    fun getDurationMs() = durationMs
    /**
     * Milliseconds from program start to now, or to program end while paused, plus the paused
     * offset, truncated to Int.
     */
    fun getElapsed(): Int {
        val p = program ?: return 0
        val endTime = if (isPaused) p.endDateMs else System.currentTimeMillis()
        return (endTime - p.startDateMs + pausedOffset).toInt()
    }

    fun getProgressValue() = progressValue

    fun getOffsetMs(): Long {
        val p = program
        val start = startProgram
        // Offset is the gap between the current and starting program starts, plus the paused
        // offset; the gap counts as 0 if either program is missing.
        return (if (p != null && start != null) p.startDateMs - start.startDateMs else 0L) + pausedOffset
    }
    fun getStartProgram() = startProgram
    fun getPausedOffset() = pausedOffset
    fun isPaused() = isPaused

    fun setProgram(program: Program?) {
        this.program = program
    }

    fun setDuration(duration: Long) {
        durationMs = duration
    }

    fun updateTranslations(
        seekBar: AppCompatSeekBar?,
        seekBarPlayer: TextView?,
        pausedTv: TextView?
    ) {
        if (seekBar == null || seekBarPlayer == null || pausedTv == null) return
        val p = program ?: return

        val duration = p.endDateMs - p.startDateMs
        val tsSeekbarPlayer: Float
        val tsPausedTv: Float

        if (atStart) {
            tsSeekbarPlayer = 0f
            tsPausedTv = 0f
        } else if (isPaused) {
            // Example: a 60-minute program with 20 minutes before and 20 after gives a total of
            // 100. ratioLeft is 0.2 and ratioRight is 0.8, so with durationMs 1000 the player
            // label sits near 200 and the paused label moves 200 minus paddingEnd/2.
            val total = (duration + pausedOffset + bufferOffset).toFloat()
            val ratioLeft = (pausedOffset.toFloat() / total)
            val ratioRight = ((total - bufferOffset) / total)
            tsSeekbarPlayer = seekBar.paddingStart +
                    durationMs * ratioLeft - seekBarPlayer.width / 2f
            tsPausedTv = durationMs * (1 - ratioRight) - seekBar.paddingEnd / 2f
        } else {
            // When playing, only the leading offset counts; bufferOffset is ignored.
            tsSeekbarPlayer = durationMs * (pausedOffset.toFloat() / (duration + pausedOffset))
            tsPausedTv = 0f
        }
        // Negated so that the paused label moves toward the start.
        pausedTv.translationX = -tsPausedTv
        seekBarPlayer.translationX = tsSeekbarPlayer
    }

    fun setMediaPosition(mediaPosition: MediaPosition) {
        this.mediaPosition = mediaPosition
    }

    fun updateLabels(
        seekBar: SeekBar?,
        seekPositionTv: TextView?,
        pausedTv: TextView?,
        seekBarPlayer: TextView?
    ) {
        if (seekBar == null || seekPositionTv == null || pausedTv == null || seekBarPlayer == null) return
        seekPositionTv.text = formatLabel(seekBar.progress.toLong())
        // Centers the position label over the seek bar thumb.
        seekPositionTv.translationX = seekBar.thumb.bounds.exactCenterX() - seekPositionTv.width / 2

        tmpPoint1.set(pausedTv.x.toInt(), pausedTv.y.toInt())
        tmpPoint2.set(seekBarPlayer.x.toInt(), seekBarPlayer.y.toInt())
        tmpPoint3.set(seekPositionTv.x.toInt(), seekPositionTv.y.toInt())

        // getGlobalVisibleRect writes the on-screen bounds into each rect and the global offset
        // into each point.
        pausedTv.getGlobalVisibleRect(tmpRect1, tmpPoint1)
        seekBarPlayer.getGlobalVisibleRect(tmpRect2, tmpPoint2)
        seekPositionTv.getGlobalVisibleRect(tmpRect3, tmpPoint3)
    }

    /**
     * The window's program becomes both the current and the start program. A window with an end
     * boundary is treated as paused.
     */
    fun restore(restartData: PlaybackWindow) {
        pausedOffset = restartData.startOffsetMs
        bufferOffset = restartData.endOffsetMs
        program = restartData.program
        startProgram = program
        isPaused = restartData.hasEndBoundary
        atStart = restartData.endOffsetMs == 0L && restartData.startOffsetMs == 0L
    }

    /**
     * Update progress for multiple SeekBars.
     * @param contentDuration - content duration
     * @param seekBarList - SeekBars to update
     */
    fun updateProgress(contentDuration: Long, vararg seekBarList: AppCompatSeekBar) {
        val p = program
        val mp = mediaPosition

        // Prepare progress values
        val duration: Int
        val secondaryProgress: Int

        if (p != null && mp != null) {
            // Offsets apply only while the current program is the very same instance as the start
            // program; once another program object is set, they drop to 0.
            val pausedOffset = if (p === startProgram) this.pausedOffset else 0L
            val bufferOffset = if (p === startProgram) this.bufferOffset else 0L
            // Example: a 60-minute program with 10 minutes before and 5 minutes after gives a max
            // of 75 minutes in milliseconds.
            duration = (p.endDateMs + bufferOffset - p.startDateMs + pausedOffset).toInt()
            val endTime = if (isPaused) p.endDateMs else System.currentTimeMillis()
            secondaryProgress = (endTime - p.startDateMs + pausedOffset).toInt()
            // progressValue changes only in this branch; without a program or position, the bars
            // get the last computed value.
            progressValue =
                computeSecondaryProgress(
                    mp.getPosition(TimeUnit.MILLISECONDS),
                    contentDuration,
                    secondaryProgress
                )
        } else {
            // set default values
            duration = 0
            secondaryProgress = 0
        }

        // Update all SeekBars
        setProgressBars(
            contentDuration,
            secondaryProgress,
            duration,
            progressValue,
            *seekBarList
        )
    }
}
