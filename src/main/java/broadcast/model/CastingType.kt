/*
 * Maps a free-text role name, which may be null, to a RecordCasting.CastingRole.
 */
package broadcast.model

import com.dalrera.android.tv.record.model.RecordCasting
import java.util.Locale

fun String?.toCastingType(): RecordCasting.CastingRole {
    return if (this == null) {
        RecordCasting.CastingRole.OTHER
    } else {
        // Lowercasing with Locale.ROOT keeps the match independent of the device language, so
        // "Actor" and "ACTOR" both give ACTOR. "scriptmaker" and "director" both give DIRECTOR,
        // and "soundtrack" and "musique" both give SOUNDTRACK. Null or any unlisted text gives
        // OTHER.
        when (lowercase(Locale.ROOT)) {
            "presenter" -> RecordCasting.CastingRole.PRESENTER
            "writer" -> RecordCasting.CastingRole.WRITER
            "soundtrack" -> RecordCasting.CastingRole.SOUNDTRACK
            "scriptmaker" -> RecordCasting.CastingRole.DIRECTOR
            "actor" -> RecordCasting.CastingRole.ACTOR
            "director" -> RecordCasting.CastingRole.DIRECTOR
            "creator" -> RecordCasting.CastingRole.CREATOR
            "musique" -> RecordCasting.CastingRole.SOUNDTRACK
            else -> RecordCasting.CastingRole.OTHER
        }
    }
}
