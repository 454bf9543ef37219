/*
 * Builds Material pickers for a record's start and end and merges picked values into timestamps.
 * Each date picker limits choices to a window starting at local midnight of a base time, checks
 * them with RecordDatePickerValidator and passes the confirmed selection to a callback. The time
 * picker opens at a timestamp's hour and minute and reports the picked pair the same way, and
 * copyDatePart combines a picked day with a kept time of day.
 */
package recordui

import android.content.Context
import android.text.format.DateFormat
import androidx.annotation.StringRes
import app.glide.StringResources
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import com.welvelia.android.gen8.core.app.record.RecordDatePickerValidator
import java.util.Calendar

internal object DatePickers {

    fun createEndDatePicker(baseDate: Long, onEndDateSelected: (Long) -> Unit): MaterialDatePicker<Long> {
        // Truncates baseDate to 00:00 in the default time zone, so 14:25 on day D makes validMin
        // 00:00 on D and, after seven days are added, validMax 00:00 on D+7.
        val bindingTimeZone = Calendar.getInstance().apply {
            timeInMillis = baseDate
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val validMin = bindingTimeZone.timeInMillis
        bindingTimeZone.add(Calendar.DAY_OF_YEAR, 7)
        val validMax = bindingTimeZone.timeInMillis

        val constraintsBuilder = CalendarConstraints.Builder()
            .setValidator(RecordDatePickerValidator(validMin, validMax))
        val datePicker = MaterialDatePicker.Builder.datePicker()
            .setTitleText(StringResources.recordEndDateTitle)
            .setCalendarConstraints(constraintsBuilder.build())
            .setSelection(MaterialDatePicker.todayInUtcMilliseconds())
            .build()

        datePicker.addOnPositiveButtonClickListener {
            onEndDateSelected(it)
        }

        return datePicker
    }

    fun createStartDatePicker(baseDate: Long, onStartDateSelected: (Long) -> Unit): MaterialDatePicker<Long> {
        val bindingTimeZone = Calendar.getInstance().apply {
            timeInMillis = baseDate
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val validMin = bindingTimeZone.timeInMillis
        // Same truncation as the end picker but with a 30-day window, so 14:25 on day D gives
        // bounds of 00:00 on D and 00:00 on D+30.
        bindingTimeZone.add(Calendar.DAY_OF_YEAR, 30)
        val validMax = bindingTimeZone.timeInMillis

        val constraintsBuilder = CalendarConstraints.Builder()
            .setValidator(RecordDatePickerValidator(validMin, validMax))
        val datePicker = MaterialDatePicker.Builder.datePicker()
            .setTitleText(StringResources.recordStartDateTitle)
            .setCalendarConstraints(constraintsBuilder.build())
            .setSelection(MaterialDatePicker.todayInUtcMilliseconds())
            .build()

        datePicker.addOnPositiveButtonClickListener {
            onStartDateSelected(it)
        }

        return datePicker
    }

    fun createTimePicker(
        context: Context,
        @StringRes titleRes: Int,
        timeMillis: Long,
        onTimeSelected: (hour: Int, minute: Int) -> Unit
    ): MaterialTimePicker {
        // Follows the device's 12- or 24-hour setting, while the starting hour is read as
        // HOUR_OF_DAY, 0 to 23, in both formats.
        val is24Hour = DateFormat.is24HourFormat(context)
        val calendar = Calendar.getInstance().apply {
            this.timeInMillis = timeMillis
        }

        val picker = MaterialTimePicker.Builder()
            .setTimeFormat(if (is24Hour) TimeFormat.CLOCK_24H else TimeFormat.CLOCK_12H)
            .setHour(calendar.get(Calendar.HOUR_OF_DAY))
            .setMinute(calendar.get(Calendar.MINUTE))
            .setTitleText(titleRes)
            .build()

        // Reads hour and minute from the picker when confirm is pressed, so the callback gets the
        // user's final choice, not the starting values.
        picker.addOnPositiveButtonClickListener {
            onTimeSelected(picker.hour, picker.minute)
        }

        return picker
    }

    // Keeps the time of day of [date] and takes the year, month and day from [newDate].
    fun copyDatePart(date: Long, newDate: Long): Long {
        val calendar = Calendar.getInstance().apply {
            this.timeInMillis = date
        }

        val newCalendar = Calendar.getInstance().apply {
            this.timeInMillis = newDate
        }

        // Both calendars use the default time zone, so the date comes from newDate's local day:
        // 09:15 on D1 merged with 23:00 on D2 gives 09:15 on D2.
        calendar.set(
            newCalendar.get(Calendar.YEAR),
            newCalendar.get(Calendar.MONTH),
            newCalendar.get(Calendar.DAY_OF_MONTH)
        )

        return calendar.timeInMillis
    }
}
