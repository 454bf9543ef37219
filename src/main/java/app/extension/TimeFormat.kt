package app.extension

import android.content.Context
import app.glide.StringResources
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Formatter
import java.util.Locale
import kotlin.math.abs

/**
 * Formats milliseconds as clock time (e.g., "1:23:45" or "12:34").
 * @param withSign If true, prepends "+" or "-" depending on the sign of the value
 */
fun Long.formatClock(withSign: Boolean = false): String {
    val sb = StringBuilder()
    val formatter = Formatter(sb, Locale.getDefault())

    // The sign comes from the original value because the fields below use its absolute value; zero
    // counts as "+".
    val sign = if (withSign) {
        if (this >= 0) "+" else "-"
    } else {
        ""
    }

    val absMillis = abs(this)
    // For example, 3,723,000 ms gives 1 h, 2 min and 3 s, printed "1:02:03"; under an hour the
    // result is "02:03".
    val seconds = absMillis / 1000 % 60
    val minutes = absMillis / 1000 / 60 % 60
    val hours = absMillis / 1000 / 3600

    // format() returns the Formatter, whose toString is the whole buffer, so the buffer must hold
    // only this result.
    sb.setLength(0)
    return if (hours > 0) {
        formatter.format("%s%d:%02d:%02d", sign, hours, minutes, seconds).toString()
    } else {
        formatter.format("%s%02d:%02d", sign, minutes, seconds).toString()
    }
}

/**
 * Formats a duration in seconds as days.
 */
fun Long.formatDays(context: Context): String {
    // The input is seconds, and days are truncated: 200,000 s gives 2.
    val days: Int = (this / (24 * 3600)).toInt()
    return String.format(
        context.resources.getString(StringResources.day_duration),
        days,
    )
}

/**
 * Formats a duration in seconds as hours.
 */
fun Long.formatHours(context: Context): String {
    // Hours are truncated: 7,199 s gives 1.
    val hours: Int = (this / 3600).toInt()
    return String.format(
        context.resources.getString(StringResources.hour_duration),
        hours,
    )
}

/**
 * Checks if two timestamps represent the same calendar day.
 */
fun Long.isSameDay(otherStamp: Long): Boolean {
    // Calendar.getInstance() uses the device's default time zone, so day boundaries follow it.
    val cal1 = Calendar.getInstance().apply { timeInMillis = this@isSameDay }
    val cal2 = Calendar.getInstance().apply { timeInMillis = otherStamp }
    return cal1.isSameDay(cal2)
}

/**
 * Checks if timestamp is today.
 */
fun Long.isToday(): Boolean {
    val cal = Calendar.getInstance().apply { timeInMillis = this@isToday }
    return cal.isToday()
}

fun Long.isTomorrow(): Boolean {
    val cal = Calendar.getInstance().apply { timeInMillis = this@isTomorrow }
    return cal.isTomorrow()
}

/**
 * Formats hour and minute (e.g., "14:30").
 */
fun Long.formatHourMinute(): String {
    val cal = Calendar.getInstance().apply { timeInMillis = this@formatHourMinute }
    return SimpleDateFormat("HH:mm", Locale.getDefault()).format(cal.time)
}

/**
 * Formats hour and minute with 'h' separator (e.g., "14h30").
 */
fun Long.formatHourMinuteFr(): String {
    val cal = Calendar.getInstance().apply { timeInMillis = this@formatHourMinuteFr }
    return SimpleDateFormat("HH\'h\'mm", Locale.getDefault()).format(cal.time)
}

/**
 * The formats above for callers that pass the time stamp or duration as first argument.
 */
object TimeFormat {
    fun formatClock(millis: Long, withSign: Boolean = false): String = millis.formatClock(withSign)

    fun formatDays(seconds: Long, context: Context): String = seconds.formatDays(context)

    fun formatHours(seconds: Long, context: Context): String = seconds.formatHours(context)

    fun isSameDay(stamp: Long, otherStamp: Long): Boolean = stamp.isSameDay(otherStamp)

    fun formatHourMinute(stamp: Long): String = stamp.formatHourMinute()

    fun formatHourMinuteFr(stamp: Long): String = stamp.formatHourMinuteFr()
}
