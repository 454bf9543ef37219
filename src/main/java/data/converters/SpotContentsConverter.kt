/*
 * Room type converter that turns a SpotContentsResponseIxreVo into a JSON string with Gson and
 * back.
 */
package data.converters

import androidx.room.TypeConverter
import app.spot.SpotContentsResponseIxreVo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class SpotContentsConverter {
    @TypeConverter
    fun toJson(spotContentsIxreVo: SpotContentsResponseIxreVo): String {
        // Any Gson failure while writing stores an empty string.
        return try {
            val contentsType: Type = object : TypeToken<SpotContentsResponseIxreVo?>() {}.type
            Gson().toJson(spotContentsIxreVo, contentsType)
        } catch (e: Exception) {
            ""
        }
    }

    @TypeConverter
    fun fromJson(json: String): SpotContentsResponseIxreVo {
        return try {
            val contentsType: Type = object : TypeToken<SpotContentsResponseIxreVo?>() {}.type
            Gson().fromJson(json, contentsType)
        } catch (e: Exception) {
            // When parsing throws, a default-constructed SpotContentsResponseIxreVo is returned,
            // so reads from Room get a value instead of an exception.
            SpotContentsResponseIxreVo()
        }
    }
}
