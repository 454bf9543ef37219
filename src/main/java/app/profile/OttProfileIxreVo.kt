package app.profile

import com.google.gson.annotations.SerializedName

/**
 * Both fields default to null, so the class can be built with no arguments.
 */
data class OttProfileIxreVo(
    /**
     * Statut of the OTT Profile
     */
    @SerializedName("status") val status:String? = null,
    /**
     * Operator of the OTT Profile
     */
    @SerializedName("operator") val operator:String? = null
) {
    /**
     * The label printed here differs from this class name.
     */
    override fun toString(): String {
        return "HeimdallUserProfileOttIxreVo(status=$status, operator=$operator)"
    }
}
