package app.ui3

import android.view.View
import java.lang.ref.SoftReference
import org.slf4j.LoggerFactory

/**
 * A Runnable that periodically updates the progress bar of a given ProgressTarget.
 *
 * The progress bar is shown only when currentTime is between startMs and endMs.
 * When the current time exceeds endMs, the progress bar is hidden, and the updater stops.
 *
 * The updater reschedules itself using the View's handler, and the duration until the next update
 * targets the next relevant event (the start or end time).
 *
 * The class holds a soft reference to the target.
 *
 * @param programUpdateProgressInterface The interface providing progress and timing details.
 */
class ProgressUpdater(
    programUpdateProgressInterface: ProgressTarget
) : Runnable {
    companion object {
        private val LOG = LoggerFactory.getLogger(ProgressUpdater::class.java)
    }

    /**
     * A soft reference lets the target be collected; run then returns without rescheduling.
     */
    private val progressRef: SoftReference<ProgressTarget> = SoftReference(programUpdateProgressInterface)

    fun cancel() {
        // Has no effect once the target has been collected.
        progressRef.get()?.getView()?.removeCallbacks(this)
    }

    override fun run() {
        val progress = progressRef.get() ?: return
        // Clears any pending post so only one scheduled run remains, even when run is called
        // directly.
        progress.getView().removeCallbacks(this)

        val currentTime = System.currentTimeMillis()
        // An ended or missing end time hides the bar and stops the updates, because nothing is
        // posted again.
        if (progress.getEndTimeMillis() == null || progress.getEndTimeMillis()!! < currentTime) {
            progress.getProgressBar().visibility = View.INVISIBLE
            return
        }

        // Before the start time the bar stays hidden, and the next run is posted for the start
        // time.
        if (progress.getStartTimeMillis() == null || progress.getStartTimeMillis()!! >= currentTime) {
            // Schedule the next update for the start time.
            progress.getProgressBar().visibility = View.INVISIBLE
            val durationToNextUpdate = (progress.getStartTimeMillis() ?: return) - currentTime
            progress.getView().postDelayed(this, durationToNextUpdate)
            return
        }

        // Now we know that currentTime > startMs and currentTime <= endMs
        progress.getProgressBar().visibility = View.VISIBLE
        progress.getProgressBar().progress = progress.getProgress()

        // Compute a default update interval: 100 steps over the total duration.
        val defaultUpdateIntervalMs = (progress.getEndTimeMillis()!! - progress.getStartTimeMillis()!!) / 100

        // Compute the time remaining until the end of this program.
        val timeToEnd = progress.getEndTimeMillis()!! - currentTime


        // Schedule the next update (taking the smaller of the default interval and the time remaining).
        val durationToNextUpdate = minOf(defaultUpdateIntervalMs, timeToEnd)
        // For a 60-minute span the interval is 36 000 ms, so with 10 s left the next run comes
        // after 10 000 ms.
        progress.getView().postDelayed(this, durationToNextUpdate)
    }
}
