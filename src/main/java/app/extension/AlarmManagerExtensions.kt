/*
 * Reports whether exact alarms may be scheduled: from API level S the system decides, and below it
 * the answer is always true.
 */
package app.extension

import android.app.AlarmManager
import android.os.Build

fun AlarmManager.canScheduleAlarms(): Boolean {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        canScheduleExactAlarms()
    } else {
        true
    }
}
