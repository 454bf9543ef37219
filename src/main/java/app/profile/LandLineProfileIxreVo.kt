package app.profile

import com.google.gson.annotations.SerializedName as c

/**
 * Every field defaults to null, so the class can be built with no arguments. A null
 * maxAllowedTvApps stays distinct from 0.
 */
data class LandLineProfileIxreVo (
    /**
     * Statut of the Landline Profile
     */
    @c("status") val status: String? = null,
    /**
     * Operator of the Landline Profile
     */
    @c("operator") val operator: String? = null,
    /**
     * Infrastructure of the Landline Profile
     */
    @c("infrastructure") val infrastructure: String? = null,
    /**
     * Offer type of the Landline Profile
     */
    @c("offerType")val offerType: String? = null,
    /**
     * Idur of the Landline Profile
     */
    @c("idur")val idur: String? = null,
    /**
     * Login radius of the Landline Profile
     */
    @c("loginRadius")val loginRadius: String? = null,
    /**
     * Max number of TV app allowed for the Landline Profile
     */
    @c("maxAllowedTvApps")val maxAllowedTvApps: Int? = null
) {
    /**
     * The label printed here is not this class name. toString prints every field, idur and
     * loginRadius included.
     */
    override fun toString(): String {
        return "HeimdallUserProfileLandLineIxreVo(status=$status, operator=$operator, infrastructure=$infrastructure, offerType=$offerType, idur=$idur, loginRadius=$loginRadius, maxAllowedTvApps=$maxAllowedTvApps)"
    }
}
