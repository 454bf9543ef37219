/*
 * Room converter storing Booleans as 1 or 0; only 1 reads back as true.
 */
package app.channel.convert

import androidx.room.TypeConverter

class BooleanConverter {
    @TypeConverter
    fun toBoolean(value: Int) = value == 1

    @TypeConverter
    fun toInt(bool: Boolean) = if (bool) 1 else 0
}
