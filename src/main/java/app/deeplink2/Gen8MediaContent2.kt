/*
 * Serializable MediaContent that carries an item's id and title with optional broadcast
 * identifiers. The id and title come from the constructor, are copied once into private fields and
 * never change.
 */
package app.deeplink2

import com.dalrera.android.tv.v2.model.MediaContent
import java.io.Serializable

class Gen8MediaContent2(
    private val contentId: String,
    private val contentTitle: String,
    val epgId: String?,
    val serviceId: String?,
    val channelName: String?,
    val diffusionId: String?,
    val plurimediaId: String?
) : MediaContent, Serializable {

    /**
     * These copies back the overridden id and title getters below.
     */
    private val mediaId = contentId
    private val mediaTitle = contentTitle

    override val id: String get() {
        return mediaId
    }

    override val title: String get() {
        return mediaTitle
    }

    /**
     * Matches on id alone, so items with different titles or broadcast fields still count as the
     * same content.
     */
    override fun isSameMediaContentAs(another: MediaContent): Boolean {
        return another.id == id
    }

    /**
     * Prints raw field values; a null field shows as the text null.
     */
    override fun toString(): String {
        return "Gen8MediaContent(" +
                "contentId='$contentId\', " +
                "contentTitle='$contentTitle\', " +
                "epgId=$epgId, " +
                "serviceId=$serviceId, " +
                "channelName=$channelName" +
                " diffusionId=$diffusionId, " +
                "plurimediaId=$plurimediaId" +
                ")"
    }
}
