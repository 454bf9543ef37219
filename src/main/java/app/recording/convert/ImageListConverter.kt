/*
 * Lets Room keep a list of RecordImageEntity in one text column as Gson JSON. Null and empty lists
 * both become an empty string, which reads back as an empty list. Any exception in either
 * direction yields that same empty value.
 */
package app.recording.convert

import androidx.room.TypeConverter
import app.recording.model.RecordImageEntity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class ImageListConverter {
    @TypeConverter
    fun fromImageList(images: List<RecordImageEntity>?): String {
        return try {
            if (images == null || images.isEmpty()) {
                ""
            } else {
                val type: Type = ImageListSerializeType().type
                Gson().toJson(images, type)
            }
        } catch (e: Exception) {
            ""
        }
    }

    @TypeConverter
    fun toImageList(imagesString: String?): List<RecordImageEntity> {
        return try {
            if (imagesString.isNullOrEmpty()) {
                listOf()
            } else {
                val type: Type = ImageListDeserializeType().type
                val gson = Gson()
                gson.fromJson(imagesString, type)
            }
        } catch (e: Exception) {
            listOf()
        }
    }

    /**
     * Subclassing TypeToken keeps the element type past erasure, so Gson builds RecordImageEntity
     * items.
     */
    class ImageListSerializeType : TypeToken<List<RecordImageEntity>>() {}

    class ImageListDeserializeType : TypeToken<List<RecordImageEntity>>() {}
}
