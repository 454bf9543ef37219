package radio2

import com.dalrera.android.tv.v2.model.MediaContent

/**
 * MediaContent [MediaContent] for radio content
 *
 * @property radioId id of the radio this media is associated to
 * @property name name of the radio this media is associated to
 */
class RadioMediaContent(
    private val radioId: String,
    private val name: String
) : MediaContent {
    final override val id: String = radioId
    final override val title: String = name

    /**
     * Matches on id alone, so two instances with different names still count as the same content.
     */
    override fun isSameMediaContentAs(another: MediaContent): Boolean {
        return another.id == id
    }

    /**
     * Stricter than isSameMediaContentAs because both radioId and name must match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RadioMediaContent) return false

        if (radioId != other.radioId) return false
        if (name != other.name) return false

        return true
    }

    override fun hashCode(): Int {
        var result = radioId.hashCode()
        // Combines the same two fields as equals, so equal objects always hash alike.
        result = 31 * result + name.hashCode()
        return result
    }

    override fun toString(): String {
        return "RadioMediaContent(radioId=$radioId, name=$name)"
    }
}
