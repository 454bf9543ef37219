package recording

/**
 * The margins, in minutes, put before and after a program when a record is created with the
 * default margins.
 */
data class DefaultMargins(val startMargin: Int, val endMargin: Int)
