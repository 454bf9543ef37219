/*
 * Room type converter that stores a list of ImageEntity as one JSON string via Gson and reads it
 * back.
 */
package data.converters

import androidx.room.TypeConverter
import app.data.entity.ImageEntity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class ImageListConverter {
    @TypeConverter
    fun toJson(images: List<ImageEntity>?): String {
        // Null and empty lists both become an empty string, so fromJson returns an empty list for
        // either, never null.
        if (images == null || images.isEmpty()) return ""
        return try {
            val listType: Type = object : TypeToken<List<ImageEntity?>?>() {}.type
            Gson().toJson(images, listType)
        } catch (e: Exception) {
            ""
        }
    }

    @TypeConverter
    fun fromJson(imagesString: String?): List<ImageEntity> {
        if (imagesString == null || imagesString.isEmpty()) return emptyList()
        return try {
            val listType: Type = object : TypeToken<List<ImageEntity?>?>() {}.type
            Gson().fromJson(imagesString, listType)
        } catch (e: Exception) {
            // Malformed JSON yields an empty list rather than an error.
            emptyList()
        }
    }
}
