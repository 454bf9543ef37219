package app.profile

import com.google.gson.annotations.SerializedName

/**
 * All fields default to null, so the class can be built with no arguments.
 */
data class MobileLineProfileIxreVo(
    /**
     * Statut of the mobile line profile
     */
    @SerializedName("status") val status:String? = null,
    /**
     * msisdn of the mobile line profile
     */
    @SerializedName("msisdn") val msisdn:String? = null,
    /**
     * operator of the mobile line profile
     */
    @SerializedName("operator") val operator:String? = null
) {
    /**
     * The label is not this class name. msisdn, a phone number, is printed as is.
     */
    override fun toString(): String {
        return "HeimdallUserProfileMobileLineIxreVo(status=$status, msisdn=$msisdn, operator=$operator)"
    }
}
