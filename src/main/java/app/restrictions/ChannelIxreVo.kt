package app.restrictions

import app.common.ImageIxreVo
import com.google.gson.annotations.SerializedName

/**
 * One service of the service-plan list (daltevel-service-plan/public/v2/service-list). Booleans
 * default to false, lists to null.
 */
data class ChannelIxreVo(
    @SerializedName("serviceId") val serviceId: String? = null,
    @SerializedName("uniqueTvServiceId") val uniqueTvServiceId: String? = null,
    @SerializedName("epgId") val epgId: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("zappingId") val zappingId: Int = 0,
    @SerializedName("access") val isAccess: Boolean = false,
    @SerializedName("restrictions") val restrictions: RestrictionsIxreVo? = null,
    @SerializedName("npvr") val isNpvr: Boolean = false,
    @SerializedName("npvrId") val npvrId: String? = null,
    @SerializedName("adult") val isAdult: Boolean = false,
    @SerializedName("startOver") val isStartOver: Boolean = false,
    @SerializedName("startOverId") val startOverId: String? = null,
    @SerializedName("timeShift") val isTimeShift: Boolean = false,
    @SerializedName("timeShiftId") val timeShiftId: String? = null,
    @SerializedName("limited") val isLimited: Boolean = false,
    @SerializedName("streamAvailable") val isStreamAvailable: Boolean = false,
    @SerializedName("streams") val streams: List<ChannelStream>? = null,
    @SerializedName("categories") val categories: List<String>? = null,
    @SerializedName("images") val images: List<ImageIxreVo>? = null,
    @SerializedName("replayCatalogId") val replayCatalogId: String? = null,
) {
    /** The fields the conversion reads with !!: the three ids and the name. */
    fun hasRequiredFields(): Boolean =
        serviceId != null && uniqueTvServiceId != null && epgId != null && name != null
}
