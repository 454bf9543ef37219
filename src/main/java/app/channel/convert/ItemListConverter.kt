package app.channel.convert

import androidx.room.TypeConverter
import app.channel.model.ChannelStreamEntity
import com.google.gson.Gson
import vn.b_2

class ItemListConverter {

    companion object {
        private val logger = b_2.i(ItemListConverter::class.java)
    }


    /**
     * Serialisation failures are swallowed and store an empty string.
     */
    @TypeConverter
    fun toJson(list: List<ChannelStreamEntity>): String = try {
        Gson().toJson(
            list,
            object : rc.a_2<List<ChannelStreamEntity>>() {}.d()
        )
    } catch (e: Exception) {
        ""
    }

    /**
     * Unparsable stored text reads back as an empty list instead of throwing.
     */
    @TypeConverter
    fun fromJson(value: String): List<ChannelStreamEntity> = try {
        Gson().fromJson(
            value,
            object : rc.a_2<List<ChannelStreamEntity>>() {}.d()
        )
    } catch (e: Exception) {
        emptyList()
    }
}
