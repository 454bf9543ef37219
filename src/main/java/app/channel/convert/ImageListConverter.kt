/*
 * Room converters that store a ChannelImagesEntity list as one Gson JSON string and read it back;
 * the TypeToken keeps the element type.
 */
package app.channel.convert

import androidx.room.TypeConverter
import app.channel.model.ChannelImagesEntity
import com.google.gson.Gson

class ImageListConverter {
    @TypeConverter
    fun imagesToJson(images: List<ChannelImagesEntity>?): String {
        // Null or empty lists become an empty string, which imagesFromJson maps back to an empty
        // list.
        return if (images.isNullOrEmpty()) ""
        else try {
            Gson().toJson(
                images,
                object : com.google.gson.reflect.TypeToken<List<ChannelImagesEntity>>() {}.type
            )
        } catch (e: Exception) {
            ""
        }
    }

    @TypeConverter
    fun imagesFromJson(imagesString: String?): List<ChannelImagesEntity> {
        return if (imagesString.isNullOrEmpty()) emptyList()
        else try {
            Gson().fromJson(
                imagesString,
                object : com.google.gson.reflect.TypeToken<List<ChannelImagesEntity>>() {}.type
            )
        } catch (e: Exception) {
            // Malformed JSON reads as an empty list.
            emptyList()
        }
    }
}
