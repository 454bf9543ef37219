package app.restrictions

import app.common.ImageIxreVo
import com.google.gson.annotations.SerializedName as ApiName

/**
 * One service of the service-plan list (daltevel-service-plan/public/v2/service-list). Booleans
 * default to false, lists to null.
 */
data class ChannelIxreVo(
    @ApiName("serviceId") val serviceId: String? = null,
    @ApiName("uniqueTvServiceId") val uniqueTvServiceId: String? = null,
    @ApiName("epgId") val epgId: String? = null,
    @ApiName("name") val name: String? = null,
    @ApiName("description") val description: String? = null,
    @ApiName("zappingId") val zappingId: Int = 0,
    @ApiName("access") val isAccess: Boolean = false,
    @ApiName("restrictions") val restrictions: RestrictionsIxreVo? = null,
    @ApiName("npvr") val isNpvr: Boolean = false,
    @ApiName("npvrId") val npvrId: String? = null,
    @ApiName("adult") val isAdult: Boolean = false,
    @ApiName("startOver") val isStartOver: Boolean = false,
    @ApiName("startOverId") val startOverId: String? = null,
    @ApiName("timeShift") val isTimeShift: Boolean = false,
    @ApiName("timeShiftId") val timeShiftId: String? = null,
    @ApiName("limited") val isLimited: Boolean = false,
    @ApiName("streamAvailable") val isStreamAvailable: Boolean = false,
    @ApiName("streams") val streams: List<ChannelStream>? = null,
    @ApiName("categories") val categories: List<String>? = null,
    @ApiName("images") val images: List<ImageIxreVo>? = null,
    @ApiName("replayCatalogId") val replayCatalogId: String? = null,
) {
    /** The fields the conversion reads with !!: the three ids and the name. */
    fun hasRequiredFields(): Boolean =
        serviceId != null && uniqueTvServiceId != null && epgId != null && name != null
}
