package app.rights

import com.google.gson.annotations.SerializedName

/**
 * Represents the RMC Sport access rights for a user.
 *
 * @property url The URL to access RMC Sport content.
 * @property offer The offer.
 * @property status The access status.
 */
data class RmcSportRights(
    @field:SerializedName("url") val url: String? = null,
    @field:SerializedName("offer") val offer: String? = null,
    @field:SerializedName("status") val status: String? = null,
) {
    /**
     * The log output is named DaltevelUserRightsRMCSportIxreVo, not RmcSportRights, so search logs
     * by that name.
     */
    override fun toString(): String =
        "DaltevelUserRightsRMCSportIxreVo(url=$url, offer=$offer, status=$status)"
}
