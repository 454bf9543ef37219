package app.profile

import com.google.gson.annotations.SerializedName

/**
 * All fields default to null. A null services list is distinct from an empty one.
 */
data class OmtProfileIxreVo(
    /**
     * Statut of the OMT Profile
     */
    @SerializedName("status") val status:String? = null,
    /**
     * Operator of the OMT Profile
     */
    @SerializedName("operator") val operator:String? = null,
    /**
     * Services of the OMT Profile
     */
    @SerializedName("services") val services:List<String>? = null
) {
    /**
     * The label printed here differs from this class name.
     */
    override fun toString(): String {
        return "HeimdallUserProfileOmtIxreVo(status=$status, operator=$operator, services=$services)"
    }
}
