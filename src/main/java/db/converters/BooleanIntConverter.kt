/*
 * Room type converter storing Booleans as 1 or 0; any stored value other than 1 reads back as
 * false.
 */
package db.converters

import androidx.room.TypeConverter

class BooleanIntConverter {
    @TypeConverter
    fun toBoolean(value: Int) = value == 1

    @TypeConverter
    fun toInt(boolean: Boolean) = when (boolean) {
        true -> 1
        else -> 0
    }
}
