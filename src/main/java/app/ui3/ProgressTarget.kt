/*
 * Exposes a view, a progress bar, the current progress and optional start and end times.
 */
package app.ui3

import android.view.View
import android.widget.ProgressBar

interface ProgressTarget {
    fun getView(): View

    fun getStartTimeMillis():  Long?

    fun getEndTimeMillis():  Long?

    fun getProgressBar(): ProgressBar

    fun getProgress(): Int
}
