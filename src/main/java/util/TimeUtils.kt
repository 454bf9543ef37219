package util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Timestamps exchanged with the usage service: ISO 8601 text with milliseconds and the zone
 * offset, for example "2024-03-01T10:15:30.250+01:00".
 */
object TimeUtils {

    private const val PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX"

    private fun format(): SimpleDateFormat = SimpleDateFormat(PATTERN, Locale.ROOT)

    /** Formats an instant in milliseconds as a timestamp. */
    @JvmStatic
    fun formatTimestamp(millis: Long): String = format().format(Date(millis))

    /** Same as [formatTimestamp]: the time of a request. */
    @JvmStatic
    fun toTimestamp(millis: Long): String = formatTimestamp(millis)

    /** Same as [formatTimestamp]: the time of a device event (boot, install). */
    @JvmStatic
    fun fromMillis(millis: Long): String = formatTimestamp(millis)

    /** Same as [formatTimestamp]. */
    @JvmStatic
    fun timestampFormatted(millis: Long): String = formatTimestamp(millis)

    /** Same as [formatTimestamp]: the time of a session tag. */
    @JvmStatic
    fun formatTagTs(millis: Long): String = formatTimestamp(millis)

    /** Same as [formatTimestamp]: the time of a realtime tag. */
    @JvmStatic
    fun formatRealtimeTs(millis: Long): String = formatTimestamp(millis)

    /**
     * Reads a timestamp back to milliseconds; 0 when it is null or not a timestamp.
     */
    @JvmStatic
    fun parseToMillis(timestamp: String?): Long {
        if (timestamp.isNullOrEmpty()) return 0
        return try {
            format().parse(timestamp)?.time ?: 0
        } catch (e: ParseException) {
            0
        }
    }
}
