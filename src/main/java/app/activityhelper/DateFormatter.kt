/*
 * Turns epoch-millisecond timestamps and second counts into display strings. The calendar-based
 * methods load the timestamp into a Calendar in the default time zone and pass it to Android
 * DateFormat with a pattern taken from string resources. Where the Calendar extensions report
 * today or tomorrow, they prefix the result with the matching lowercased label. The relative
 * helpers subtract the current clock, and the duration helpers split a second count into hours and
 * minutes; no state is shared apart from the logger.
 */
package app.activityhelper

import android.content.Context
import android.text.format.DateFormat
import app.extension.isSameDay
import app.extension.isToday
import app.extension.isTomorrow
import app.glide.StringResources
import org.slf4j.LoggerFactory
import java.sql.Date
import java.sql.Timestamp
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Locale

object DateFormatter {

    private val LOG = LoggerFactory.getLogger(DateFormatter::class.java)


    /**
     * Formate la date de fin avec le format horaire de diffusion
     */
    fun formatDate(context: Context, endDate: Long): String {
        val calend = Calendar.getInstance().also {
            it.timeInMillis = endDate
        }

        return DateFormat.format(context.getString(StringResources.broadcast_on_time_format), calend).toString()
    }

    /**
     * Formate l'horaire de diffusion, précédé de "aujourd'hui" ou "demain" si besoin
     */
    fun formatBroadcastTime(context: Context, startDate: Long): String {
        val calend = Calendar.getInstance().also {
            it.timeInMillis = startDate
        }

        val timeData = context.getString(StringResources.broadcast_on_time_format)

        // isToday is tested before isTomorrow, and only when neither matches is the full date
        // pattern used, so the output loses its day label.
        return if (calend.isToday()) {
            val horaires = context.getString(StringResources.formatted_date_today)
            horaires.lowercase(Locale.getDefault()) + " " + DateFormat.format(timeData, calend)
        } else if (calend.isTomorrow()) {
            val horaires = context.getString(StringResources.formatted_date_tomorrow)
            horaires.lowercase(Locale.getDefault()) + " " + DateFormat.format(timeData, calend)
        } else {
            DateFormat.format(context.getString(StringResources.broadcast_on_date_format), calend).toString()
        }
    }

    /**
     * Formate le jour et l'heure, avec "aujourd'hui" ou "demain" si besoin
     */
    fun formatDayAndTime(context: Context, timeInMillis: Long): String {
        val calend = Calendar.getInstance().also {
            it.timeInMillis = timeInMillis
        }

        // The today and tomorrow branches join the lowercased label, the separator resource and a
        // fixed 24-hour "HH:mm" time, for example "today at 14:05" if the resources hold those
        // words.
        val formatted = if (calend.isToday()) {
            val horaires = context.getString(StringResources.formatted_date_today)
            horaires.lowercase(Locale.getDefault()) +
                    " " + context.getString(StringResources.date_time_separator) +
                    " " + DateFormat.format("HH:mm", calend)
        } else if (calend.isTomorrow()) {
            val horaires = context.getString(StringResources.formatted_date_tomorrow)
            horaires.lowercase(Locale.getDefault()) +
                    " " + context.getString(StringResources.date_time_separator) +
                    " " + DateFormat.format("HH:mm", calend)
        } else {
            // replace removes every period from the formatted text, including any inside
            // abbreviated day or month names, and the case of the text is left as the pattern
            // produced it.
            DateFormat.format(context.getString(StringResources.day_and_time_format), calend)
                .toString()
                .replace(".", "")
        }

        return formatted
    }

    /**
     * Formate l'heure de début, avec "aujourd'hui" ou "demain" si besoin
     */
    fun formatStartTime(context: Context, timeInMillis: Long): String {
        val calend = Calendar.getInstance().also {
            it.timeInMillis = timeInMillis
        }

        val timeData = context.getString(StringResources.desc_start_time_format)

        val formatted = if (calend.isToday()) {
            val horaires = context.getString(StringResources.formatted_date_today)
            horaires.lowercase(Locale.getDefault()) + " " + DateFormat.format(timeData, calend)
        } else if (calend.isTomorrow()) {
            val horaires = context.getString(StringResources.formatted_date_tomorrow)
            horaires.lowercase(Locale.getDefault()) + " " + DateFormat.format(timeData, calend)
        } else {
            // Unlike formatDayAndTime, this branch lowercases the whole formatted date with the
            // default locale before stripping the periods.
            DateFormat.format(context.getString(StringResources.desc_start_date_format), calend)
                .toString()
                .lowercase(Locale.getDefault())
                .replace(".", "")
        }

        return formatted
    }


    /**
     * The millisecond value goes through Timestamp and back unchanged, and callers only read .time
     * or assign the Date to a Calendar.
     */
    private fun toSqlDate(timestamp: Long): Date {
        return java.sql.Date(Timestamp(timestamp).time)
    }

    fun hoursUntil(timestamp: Long): Int {
        val now = toSqlDate(System.currentTimeMillis())
        val date = toSqlDate(timestamp)
        // Long division truncates toward zero, so a timestamp 90 minutes ahead gives 1 and one 59
        // minutes in the past gives 0, not -1.
        return ((date.time - now.time) / (1000 * 60 * 60)).toInt()
    }

    fun minutesUntil(timestamp: Long): Int {
        val now = toSqlDate(System.currentTimeMillis())
        val date = toSqlDate(timestamp)
        // The result is truncated to whole minutes the same way, so 119 seconds ahead gives 1.
        return ((date.time - now.time) / (1000 * 60)).toInt()
    }


    fun formatDuration(timeInSeconds: Long): String {
        // Minutes are the remainder within the hour: 5400 s gives hours 1 and minutes 30, so
        // "1h30"; 3600 gives "1h"; 125 gives "2mn"; and 45, below one minute, gives "45s". trim
        // drops the space that %2d adds to single digits.
        val minutes = timeInSeconds % 3600 / 60
        val hours = timeInSeconds / 3600

        return when {
            hours > 0 && minutes == 0L -> String.format("%2dh", hours).trim()
            hours > 0 -> String.format("%2dh%02d", hours, minutes).trim()
            minutes > 0 -> String.format("%2dmn", minutes).trim()
            else -> String.format("%ds", timeInSeconds).trim()
        }.toString()
    }

    fun formatDurationShort(timeInSeconds: Long): String {
        val minutes = timeInSeconds % 3600 / 60
        val hours = timeInSeconds / 3600

        return when {
            hours > 0 && minutes == 0L -> String.format("%2dh", hours).trim()
            // The split is the same as in formatDuration but with spaced suffixes, so 5400 s gives
            // "1h 30min", 3600 gives "1h" and 125 gives "2min".
            hours > 0 -> String.format("%2dh %02dmin", hours, minutes).trim()
            minutes > 0 -> String.format("%2dmin", minutes).trim()
            else -> String.format("%ds", timeInSeconds).trim()
        }.toString()
    }


    /**
     * Formate la date de fin selon sa position par rapport à la date de début
     */
    fun formatDateRange(context: Context, startDate: Long, endDate: Long): String {
        val recordedEnd = Calendar.getInstance().also {
            it.timeInMillis = endDate
        }
        val recordedStart = Calendar.getInstance().also {
            it.timeInMillis = startDate
        }
        // The start date only chooses the pattern, and the end date is always the one formatted.
        // The same-day test runs first, so a range that starts and ends tomorrow uses the same-day
        // pattern.
        return if (recordedEnd.isSameDay(recordedStart)) {
            // début et fin le même jour
            DateFormat.format(context.getString(StringResources.date_range_same_day_format), recordedEnd)
                .toString()
        } else if (recordedEnd.isTomorrow()) {
            // se termine demain
            DateFormat.format(context.getString(StringResources.date_range_ends_tomorrow_format), recordedEnd)
                .toString()
        } else {
            // début et fin à deux dates différentes
            DateFormat.format(context.getString(StringResources.date_range_format), recordedEnd)
                .toString()
        }
    }

    /**
     * Formate la date avec le format donné
     */
    fun formatWithPattern(timestamp: Long, hourFormat: String): String {
        val calend = Calendar.getInstance()
        calend.time = toSqlDate(timestamp)
        return DateFormat.format(hourFormat, calend).toString()

    }

    /**
     * Formatage de l'heure du jour en format 12 heures
     */
    fun formatTwelveHour(context: Context, timestamp: Long): String {
        val calendar = Calendar.getInstance()
        calendar.time = toSqlDate(timestamp)
        // Calendar.HOUR runs from 0 to 11, so both 12:05 and 00:05 give 0 and take the
        // minutes-only resource, while 13:07 gives "1" with minutes "07", padded to two digits by
        // DecimalFormat("00").
        val hour = calendar.get(Calendar.HOUR)
        val minuteFormat = DecimalFormat("00")
        return if (hour > 0) {
            context.getString(

                StringResources.hours_minutes_format,
                hour.toString(),
                minuteFormat.format(calendar.get(Calendar.MINUTE))
            )
        } else {
            context.getString(StringResources.minutes_format, minuteFormat.format(calendar.get(Calendar.MINUTE)))
        }
    }
}
