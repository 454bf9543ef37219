package db.converters

import androidx.room.TypeConverter
import java.util.Date

/**
 * Room Converter that converts a Date to a Long and Long to Date.
 */
class DateConverter {

    /**
     * Timestamps are epoch milliseconds, and null maps to null both ways.
     */
    @TypeConverter
    fun toDate(timestamp: Long?): Date? = when (val t = timestamp) {
        null -> null
        else -> Date(t)
    }

    @TypeConverter
    fun toTimestamp(date: Date?): Long? = date?.time
}
