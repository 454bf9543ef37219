package app.deeplink2

import androidx.annotation.StringRes
import app.model2.RailLayout
import com.dalrera.android.tv.gen8.model.Action
import com.dalrera.android.tv.gen8.model.Content

/**
 * Represents a rail definition that can has differents layout type that should be display within in a screen.
 *
 * @property id the rail id
 * @property title the rail title
 * @property titleResId the rail resources String id.
 * @property layout the rail layout definition
 * @property showMoreAction the action to perform when the user want see more content of this rail
 * @property isLoading is this rail in a loading state
 */
data class Rail(
    val id: String,
    val title: String,
    @StringRes val titleResId: Int? = null,
    val layout: RailLayout,
    val showMoreAction: Action?,
    val isLoading: Boolean,
    val titleOverride: String? = null,
    val contents: List<Content>
) {
    /**
     * Returns the appropriate title to display for this rail.
     *
     * Priority order:
     * 1. If `titleOverride` is non-null and non-empty: use it (even if blank)
     * 2. Fallback to `title` (required field, can be empty)
     *
     * @return The title string to display. Never null, but may be empty if `title` is empty.
     */
    fun getDisplayTitle(): String {
        // If titleOverride is provided and not empty, use it
        if (!titleOverride.isNullOrEmpty()) return titleOverride
        // Fallback to title
        return title
    }

    /**
     * Replaces the data class toString, so printing or interpolating a Rail gives an empty string
     * and none of its fields, contents included, appear in logs. The generated equals and hashCode
     * still compare every field.
     */
    override fun toString() = ""
}
