package app.restrictions

import com.google.gson.annotations.SerializedName as ApiName

/**
 * A stream of a service (live or restart): its url, format and DRM.
 */
data class ChannelStream(
    @ApiName("url") val url: String? = null,
    @ApiName("drm") val drm: String? = null,
    @ApiName("format") val format: String? = null,
    @ApiName("bitrate") val bitrate: Int? = null,
    @ApiName("definition") val definition: String? = null,
    @ApiName("casId") val casId: String? = null,
    @ApiName("casProvider") val casProvider: String? = null,
    @ApiName("casServiceId") val casServiceId: String? = null,
) {
    fun hasFormatAndUrl(): Boolean = format != null && url != null
}
