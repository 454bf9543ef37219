package app.model.catalog

import gaia.model.ImageIxreVo
import com.google.gson.annotations.SerializedName as c

/**
 * Every property may be null; isComplete tells whether the key fields are present.
 */
data class CastingIxreVo(

    @c("id")
    val id: String? = null,

    @c("fullName")
    val fullName: String? = null,

    @c("role")
    val role: String? = null,

    @c("actorRole")
    val actorRole: String? = null,

    @c("sequence")
    val sequence: Int? = null,

    @c("images")
    val images: List<ImageIxreVo>? = null,
) {
    /**
     * True only when id, fullName and role are all non-null; actorRole, sequence and images may
     * stay null.
     */
    val isComplete
        get() = id != null &&
                fullName != null &&
                role != null
}
