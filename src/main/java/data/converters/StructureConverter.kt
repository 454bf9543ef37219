/*
 * Room type converter that stores a StructureIxreVo as Gson JSON and rebuilds it on read.
 */
package data.converters

import androidx.room.TypeConverter
import app.spot.StructureIxreVo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class StructureConverter {
    @TypeConverter
    fun toJson(structureIxreVo: StructureIxreVo): String {
        return try {
            val structureType: Type = object : TypeToken<StructureIxreVo?>() {}.type
            // A Gson failure while writing stores an empty string instead of throwing.
            Gson().toJson(structureIxreVo, structureType)
        } catch (e: Exception) {
            ""
        }
    }

    @TypeConverter
    fun fromJson(json: String): StructureIxreVo {
        return try {
            val structureType: Type = object : TypeToken<StructureIxreVo?>() {}.type
            Gson().fromJson(json, structureType)
        } catch (e: Exception) {
            // Parsing errors fall back to a default-constructed StructureIxreVo.
            StructureIxreVo()
        }
    }
}
