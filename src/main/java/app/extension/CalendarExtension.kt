package app.extension

import java.util.Calendar

/**
 * Indicate if a date is equals to an other one (equal = same day, same month, same year)
 * @param calendar a date to compare
 * @return true if date is the same day
 */
fun Calendar.isSameDay(calendar: Calendar): Boolean {
    // Compares calendar fields only, so time of day is ignored and each side uses its own time
    // zone.
    return calendar.get(Calendar.DAY_OF_MONTH) == this.get(Calendar.DAY_OF_MONTH)
            && calendar.get(Calendar.MONTH) == this.get(Calendar.MONTH)
            && calendar.get(Calendar.YEAR) == this.get(Calendar.YEAR)
}

fun Calendar.isToday(): Boolean {
    // "Today" is read in the default time zone at each call.
    val today = Calendar.getInstance()
    return today.get(Calendar.DAY_OF_MONTH) == this.get(Calendar.DAY_OF_MONTH)
            && today.get(Calendar.MONTH) == this.get(Calendar.MONTH)
            && today.get(Calendar.YEAR) == this.get(Calendar.YEAR)
}

fun Calendar.isTomorrow(): Boolean {
    val today = Calendar.getInstance()
    today.add(Calendar.DAY_OF_MONTH, 1)
    // Matches when this date falls on the calendar day after the current one.
    return this.isSameDay(today)
}

fun Calendar.isYesterday(): Boolean {
    val today = Calendar.getInstance()
    today.add(Calendar.DAY_OF_MONTH, -1)
    // Matches when this date falls on the calendar day before the current one.
    return this.isSameDay(today)
}
