package app.rights

import com.google.gson.annotations.SerializedName

/**
 * Represents the user's rights as returned by the web service.
 *
 * @property rmcsport Information about RMC Sport access.
 * @property startover Indicates whether "startover" feature is enabled.
 * @property npvr Indicates whether nPVR is enabled.
 * @property status The overall access status.
 * @property geolocation The geolocation value.
 */
data class UserRightsIxreVo(
    @field:SerializedName("rmcsport") val rmcsport: RmcSportRights? = null,
    @field:SerializedName("startover") val startover: Boolean? = null,
    @field:SerializedName("npvr") val npvr: Boolean? = null,
    @field:SerializedName("status") val status: String? = null,
    @field:SerializedName("geolocation") val geolocation: String? = null,
) {
    /**
     * The output is named DaltevelUserRightsIxreVo, and rmcsport prints through its own toString.
     * Null startover or npvr means no value was set, which is distinct from false.
     */
    override fun toString(): String =
        "DaltevelUserRightsIxreVo(rmcsport=$rmcsport, startover=$startover, npvr=$npvr, status=$status" +
            ", geolocation=$geolocation)"
}
