package app.profile

import com.google.gson.annotations.SerializedName

/**
 * All fields default to null, so the class can be built with no arguments.
 */
data class WhiteLabelProfileIxreVo(
    /**
     * Id of the WhiteLabel Profile
     */
    @SerializedName("contractId") val contractId:String? = null,
    /**
     * ExternalId of the WhiteLabel Profile
     */
    @SerializedName("externalId") val externalId:String? = null,
    /**
     * Statut of the WhiteLabel Profile
     */
    @SerializedName("status") val status:String? = null,
    /**
     * Operator of the WhiteLabel Profile
     */
    @SerializedName("operator") val operator:String? = null
) {
    /**
     * The label printed here is not this class name. contractId and externalId are printed in
     * full.
     */
    override fun toString(): String {
        return "HeimdallUserProfileWhiteLabelIxreVo(contractId=$contractId, externalId=$externalId, status=$status, operator=$operator)"
    }
}
