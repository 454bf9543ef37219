/*
 * Room converter writing a UUID as its standard hyphenated text form.
 */
package app.recording.convert

import androidx.room.TypeConverter
import java.util.UUID

class UuidConverter {
    @TypeConverter
    fun fromUuid(uuid: UUID): String {
        return uuid.toString()
    }
}
