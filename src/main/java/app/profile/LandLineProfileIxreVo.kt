package app.profile

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so the class can be built with no arguments. A null
 * maxAllowedTvApps stays distinct from 0.
 */
data class LandLineProfileIxreVo (
    /**
     * Statut of the Landline Profile
     */
    @SerializedName("status") val status: String? = null,
    /**
     * Operator of the Landline Profile
     */
    @SerializedName("operator") val operator: String? = null,
    /**
     * Infrastructure of the Landline Profile
     */
    @SerializedName("infrastructure") val infrastructure: String? = null,
    /**
     * Offer type of the Landline Profile
     */
    @SerializedName("offerType")val offerType: String? = null,
    /**
     * Idur of the Landline Profile
     */
    @SerializedName("idur")val idur: String? = null,
    /**
     * Login radius of the Landline Profile
     */
    @SerializedName("loginRadius")val loginRadius: String? = null,
    /**
     * Max number of TV app allowed for the Landline Profile
     */
    @SerializedName("maxAllowedTvApps")val maxAllowedTvApps: Int? = null
) {
    /**
     * The label printed here is not this class name. toString prints every field, idur and
     * loginRadius included.
     */
    override fun toString(): String {
        return "HeimdallUserProfileLandLineIxreVo(status=$status, operator=$operator, infrastructure=$infrastructure, offerType=$offerType, idur=$idur, loginRadius=$loginRadius, maxAllowedTvApps=$maxAllowedTvApps)"
    }
}
