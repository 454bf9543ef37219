/*
 * Room converters that store a string list as a Gson JSON array and parse it back. They fall back
 * to an empty string or an empty list on errors.
 */
package app.channel.convert

import androidx.room.TypeConverter
import com.google.gson.Gson

class StringListConverter {

    @TypeConverter
    fun toJson2(list: List<String>): String {
        return try {
            Gson().toJson(list)
        } catch (e: Exception) {
            ""
        }
    }

    @TypeConverter
    fun fromJson(value: String): List<String> {
        return try {
            Gson().fromJson(value, object : com.google.gson.reflect.TypeToken<List<String>>() {}.type)
        } catch (e: Exception) {
            emptyList()
        }
    }

}
