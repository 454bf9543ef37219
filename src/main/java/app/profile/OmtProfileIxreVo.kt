package app.profile

import com.google.gson.annotations.SerializedName as c

/**
 * All fields default to null. A null services list is distinct from an empty one.
 */
data class OmtProfileIxreVo(
    /**
     * Statut of the OMT Profile
     */
    @c("status") val status:String? = null,
    /**
     * Operator of the OMT Profile
     */
    @c("operator") val operator:String? = null,
    /**
     * Services of the OMT Profile
     */
    @c("services") val services:List<String>? = null
) {
    /**
     * The label printed here differs from this class name.
     */
    override fun toString(): String {
        return "HeimdallUserProfileOmtIxreVo(status=$status, operator=$operator, services=$services)"
    }
}
