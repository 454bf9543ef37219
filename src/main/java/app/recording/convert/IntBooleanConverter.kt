/*
 * Maps Boolean to 1 or 0 for Room; on read only 1 is true, so 2 reads false.
 */
package app.recording.convert

import androidx.room.TypeConverter

class IntBooleanConverter {
    @TypeConverter
    fun toBoolean(value: Int): Boolean {
        return value == 1
    }

    @TypeConverter
    fun fromBoolean(bool: Boolean): Int {
        return when (bool) {
            true -> 1
            false -> 0
        }
    }
}
