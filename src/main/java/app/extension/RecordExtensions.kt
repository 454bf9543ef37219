package app.extension

import android.content.Context
import androidx.annotation.DrawableRes
import app.activityhelper.DateFormatter
import app.deeplink2.Gen8MediaContent2
import app.glide.Drawables
import app.glide.PluralsIds
import app.glide.StringResources
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.record.model.Record
import recording.RecordRecurrence
import recording.RecordStatus
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Retrieves the remaining time text for a record based on its expiration timestamp.
 *
 * - If the record is neither terminated nor ended, or has no expiration timestamp,
 *   the result is `null`.
 * - Otherwise, returns the time left until expiration:
 *   - in days (if the duration is 1 or more days),
 *   - in hours (if the duration is 1 or more hours but less than a day),
 *   - in minutes (if the duration is 1 or more minutes but less than an hour),
 *   - as 1 minute (if the remaining time is less than 1 minute).
 *
 * @param context A context used for localized string formatting.
 * @return A human-readable remaining time text or `null`.
 */
fun Record.getRemainingTimeText(context: Context): String? {
    // Check if the record is terminated or ended
    if ((recordStatus == RecordStatus.TERMINATED || endTimestamp < System.currentTimeMillis()) && expireTimestamp != null) {
        // The condition above has already checked that expireTimestamp is non-null.
        val diffInMinutes = DateFormatter.minutesUntil(expireTimestamp!!)

        // Convert to days
        val days = (diffInMinutes / 1440f).toInt()
        // The division is in float and truncates toward zero, e.g. 3000 minutes gives 2.08 and
        // shows 2 days.
        if (days >= 1) {
            return context.resources.getQuantityString(PluralsIds.days, days, days)
        }

        // Convert to hours
        val hours = (diffInMinutes / 60f).toInt()
        // Reached only below 1440 minutes, e.g. 150 minutes gives 2 hours.
        if (hours >= 1) {
            return context.resources.getQuantityString(PluralsIds.hours, hours, hours)
        }

        // Convert to minutes
        if (diffInMinutes >= 1) {
            // The count is both the plural quantity and the format argument. Zero or a negative
            // count, meaning already expired, falls through to "1 minute".
            return context.resources.getQuantityString(PluralsIds.minutes, diffInMinutes, diffInMinutes)
        }

        // Less than a minute, return "1 minute"
        return context.resources.getQuantityString(PluralsIds.minutes, 1, 1)
    }

    // Also returned for a record that is neither terminated nor past its end, even when it has an
    // expiry.
    return null
}

/**
 * Converts a [RecordRecurrence] value into a localized label.
 *
 * @param context The context used to access localized string resources.
 * @return A localized string representing the record recurrence type.
 */
fun RecordRecurrence.getRecurrenceLabel(context: Context): String = when (this) {
    // The when has no else, so a new RecordRecurrence value fails to compile until it gets a label
    // here.
    RecordRecurrence.ONCE -> context.getString(StringResources.recurrenceOnce)
    RecordRecurrence.DAILY -> context.getString(StringResources.recurrenceDaily)
    RecordRecurrence.MONDAY_TO_FRIDAY -> context.getString(StringResources.recurrenceMondayToFriday)
    RecordRecurrence.MONDAY_TO_SATURDAY -> context.getString(StringResources.recurrenceMondayToSaturday)
    RecordRecurrence.WEEKLY -> context.getString(StringResources.recurrenceWeekly)
}

/**
 * Retrieves the appropriate morality level icon based on the record's morality level.
 *
 * @return The resource ID of the drawable corresponding to the record's morality level.
 *   Returns `null` for level 1 or any invalid levels.
 */
@DrawableRes
fun Record.getRecordStatusIcon(): Int? {
    // Level 1, zero, negatives and anything above 5 give null, so no icon is shown.
    return when (moralityLevel) {
        5 -> Drawables.moralityIcon5
        4 -> Drawables.moralityIcon4
        3 -> Drawables.moralityIcon3
        2 -> Drawables.moralityIcon2
        else -> null
    }
}

/**
 * Retrieves the time range description for a record, indicating the specific day
 * (today, tomorrow, or a formatted date) and the start/end times.
 *
 * @param context A [Context] used to obtain localized strings.
 * @return A formatted string representing the day and time range of the record.
 */
fun Record.getTimeRangeText(context: Context): String {
    // Calendar.getInstance uses the device default time zone, so today and tomorrow are judged in
    // that zone.
    val startDate = Calendar.getInstance().apply {
        timeInMillis = beginTimestamp
    }

    // Determine if the record starts today, tomorrow, or later
    val dayText = when {
        // Dates after tomorrow fall back to a day and short month pattern in the default locale.
        startDate.isToday() -> context.getString(StringResources.dayToday)
        startDate.isTomorrow() -> context.getString(StringResources.dayTomorrow)
        else -> SimpleDateFormat("dd MMM", Locale.getDefault()).format(beginTimestamp).capitalizeFirst()
    }

    // Format start and end times
    val startTime = TimeFormat.formatHourMinuteFr(beginTimestamp)
    // Only the start gets a day label, so a record that crosses midnight shows its start day
    // alone.
    val endTime = TimeFormat.formatHourMinuteFr(endTimestamp)

    val timeRange = context.getString(StringResources.timeRange, startTime, endTime)

    // The day text and time range are joined by a single space.
    return "$dayText $timeRange"
}

/**
 * Retrieves a formatted [String] that describes the scheduling information of a [Record].
 *
 * - For `DAILY` recordings, this function returns a string indicating that the scheduling
 *   occurs daily, with the recurrence type localized through string resources.
 * - For `WEEKLY` recordings, it determines the day of the week when the recording is
 *   scheduled and provides a localized description of the schedule.
 *
 * @param context A [Context] instance used to access localized string resources.
 * @return A formatted string describing the recording schedule or `null` if the recurrence
 *         type is not supported for schedule display.
 */
fun Record.getScheduleDescription(context: Context): String? {
    // ONCE and any other value give null, so callers must handle a missing schedule.
    return when (recordRecurrence) {
        RecordRecurrence.DAILY -> {
            context.getString(
                StringResources.scheduleRecurrence,
                context.getString(StringResources.recurrenceDaily)
            )
        }

        RecordRecurrence.WEEKLY -> {
            // "EEEE" gives the full weekday name of the start time, in the default locale and time
            // zone.
            val dayFormat = SimpleDateFormat("EEEE", Locale.getDefault()) // Extract day name
            val dayName = dayFormat.format(Date(beginTimestamp))
            context.getString(
                StringResources.scheduleRecurrence,
                context.getString(StringResources.weekdayName, dayName)
            )
        }

        RecordRecurrence.MONDAY_TO_FRIDAY -> {
            context.getString(
                StringResources.scheduleRecurrence,
                context.getString(StringResources.recurrenceMondayToFriday)
            )
        }

        RecordRecurrence.MONDAY_TO_SATURDAY -> {
            context.getString(
                StringResources.scheduleRecurrence,
                context.getString(StringResources.recurrenceMondayToSaturday)
            )
        }

        else -> null
    }
}

/**
 * Extracts the scheduling days description for a [Record],
 * handling various recurrence types such as daily, weekly,
 * Monday to Friday, and Monday to Saturday.
 *
 * @param context The context used to access localized string resources.
 * @return A string describing the scheduled days or `null`
 * if no description applies.
 */
fun Record.getScheduleDays(context: Context): String? {
    // Same choices as getScheduleDescription, but without the scheduleRecurrence wrapper. ONCE
    // gives null.
    return when (recordRecurrence) {
        RecordRecurrence.DAILY -> {
            context.getString(StringResources.recurrenceDaily)
        }

        RecordRecurrence.WEEKLY -> {
            // The weekday comes from the start time, as in getScheduleDescription.
            val dayFormat = SimpleDateFormat("EEEE", Locale.getDefault())
            val dayName = dayFormat.format(Date(beginTimestamp))
            context.getString(StringResources.weekdayName, dayName)
        }

        RecordRecurrence.MONDAY_TO_FRIDAY -> {
            context.getString(StringResources.recurrenceMondayToFriday)
        }

        RecordRecurrence.MONDAY_TO_SATURDAY -> {
            context.getString(StringResources.recurrenceMondayToSaturday)
        }

        else -> null
    }
}

/**
 * Converts a [Record] to a [Gen8MediaContent2] model.
 *
 * @param channel The associated [Channel] for the program.
 * @return A [Gen8MediaContent2] representing the program.
 */
fun Record.toDisplayRecord(
    channel: Channel?,
) = Gen8MediaContent2(
    contentId = recordingId,
    contentTitle = title,
    epgId = epgId,
    serviceId = channel?.serviceId,
    channelName = channel?.title,
    diffusionId = diffusionId,
    plurimediaId = plurimediaId
)
