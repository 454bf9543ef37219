/*
 * Drops the sub-second part of an epoch-millisecond value, so 1500 becomes 1000.
 */
package app.time

import java.util.Calendar

fun Long.truncateMillis(): Long {
    val cal = Calendar.getInstance()
    cal.timeInMillis = this
    cal.set(Calendar.MILLISECOND, 0)
    return cal.timeInMillis
}
