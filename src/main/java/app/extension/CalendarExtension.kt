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
    // Matches only when this date is in the current month and year, one day-of-month ahead.
    return today.get(Calendar.DAY_OF_MONTH) + 1 == this.get(Calendar.DAY_OF_MONTH)
            && today.get(Calendar.MONTH) == this.get(Calendar.MONTH)
            && today.get(Calendar.YEAR) == this.get(Calendar.YEAR)
}

fun Calendar.isYesterday(): Boolean {
    val today = Calendar.getInstance()
    // Matches only when this date is in the current month and year, one day-of-month behind.
    return today.get(Calendar.DAY_OF_MONTH) - 1 == this.get(Calendar.DAY_OF_MONTH)
            && today.get(Calendar.MONTH) == this.get(Calendar.MONTH)
            && today.get(Calendar.YEAR) == this.get(Calendar.YEAR)
}
