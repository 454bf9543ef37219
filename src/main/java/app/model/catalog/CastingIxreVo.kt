/*
 * Describes one cast member read from JSON by Gson, and reports whether the entry has the fields
 * it needs to be complete. Any key missing from the JSON leaves its field null.
 */
package app.model.catalog

import gaia.model.ImageIxreVo
import com.google.gson.annotations.SerializedName

data class CastingIxreVo(

    @SerializedName("id")
    val id: String? = null,

    @SerializedName("fullName")
    val fullName: String? = null,

    @SerializedName("role")
    val role: String? = null,

    @SerializedName("actorRole")
    val actorRole: String? = null,

    @SerializedName("sequence")
    val sequence: Int? = null,

    @SerializedName("images")
    val images: List<ImageIxreVo>? = null,
) {
    /**
     * True only when id, fullName and role are all non-null; actorRole, sequence and images are
     * not checked.
     */
    val isComplete
        get() = id != null &&
                fullName != null &&
                role != null
}
