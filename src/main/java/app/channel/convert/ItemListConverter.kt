/*
 * Room converters that store a ChannelStreamEntity list as one Gson JSON string and read it back.
 * A failure to serialize gives an empty string, and a failure to parse gives an empty list.
 */
package app.channel.convert

import androidx.room.TypeConverter
import app.channel.model.ChannelStreamEntity
import com.google.gson.Gson
import org.slf4j.LoggerFactory

class ItemListConverter {

    companion object {
        private val logger = LoggerFactory.getLogger(ItemListConverter::class.java)
    }


    @TypeConverter
    fun toJson(list: List<ChannelStreamEntity>): String = try {
        Gson().toJson(
            list,
            object : com.google.gson.reflect.TypeToken<List<ChannelStreamEntity>>() {}.type
        )
    } catch (e: Exception) {
        ""
    }

    @TypeConverter
    fun fromJson(value: String): List<ChannelStreamEntity> = try {
        Gson().fromJson(
            value,
            object : com.google.gson.reflect.TypeToken<List<ChannelStreamEntity>>() {}.type
        )
    } catch (e: Exception) {
        // A parse exception gives an empty list instead of propagating.
        emptyList()
    }
}
