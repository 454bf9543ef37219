package app.activityhelper

import com.dalrera.android.tv.v2.model.MediaContent
import com.welvelia.android.gen8.core.model.Gen8MediaContent
import org.slf4j.LoggerFactory

/**
 * Helper de sérialisation/désérialisation JSON de [MediaContent] via Gson.
 */
object MediaContentJson {

    private val LOG = LoggerFactory.getLogger(MediaContentJson::class.java)

    /**
     * Désérialise un [Gen8MediaContent] depuis une chaîne JSON.
     * Retourne null en cas d'erreur de lecture.
     */
    fun fromJson(jsonString: String?): MediaContent? {
        return try {
            // A new Gson instance is built on each call. Malformed JSON or an incompatible type
            // throws, and the catch turns that into null.
            com.google.gson.Gson()
                .fromJson(jsonString, Gen8MediaContent::class.java)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Sérialise un [MediaContent] en chaîne JSON.
     * Retourne null si le MediaContent n'est pas un [Gen8MediaContent].
     */
    fun toJson(mediaContent: MediaContent?): String? {
        // Any other MediaContent implementation, or null, is not serialized.
        return if (mediaContent is Gen8MediaContent) {
            com.google.gson.Gson()
                .toJson(mediaContent).toString()
        } else {
            null
        }
    }
}
