/*
 * Room type converter that stores a nullable StoreThemeEntity as Gson JSON and reads it back.
 */
package data.converters

import androidx.room.TypeConverter
import app.data.entity.StoreThemeEntity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class StoreThemeConverter {
    @TypeConverter
    fun toJson(storeThemeEntity: StoreThemeEntity?): String? {
        return try {
            val type: Type = object : TypeToken<StoreThemeEntity?>() {}.type
            Gson().toJson(storeThemeEntity, type)
        } catch (e: Exception) {
            // A serialisation failure stores null in the column.
            null
        }
    }

    @TypeConverter
    fun fromJson(json: String?): StoreThemeEntity? {
        return try {
            val type: Type = object : TypeToken<StoreThemeEntity?>() {}.type
            // Gson returns null for a null or empty input string, so a missing column reads back
            // as a null theme.
            Gson().fromJson(json, type)
        } catch (e: Exception) {
            null
        }
    }
}
