/*
 * One stream of a service, filled by Gson from the JSON keys named in the annotations; every field
 * stays null when its key is absent.
 */
package app.restrictions

import com.google.gson.annotations.SerializedName

/**
 * A stream of a service (live or restart): its url, format and DRM.
 */
data class ChannelStream(
    @SerializedName("url") val url: String? = null,
    @SerializedName("drm") val drm: String? = null,
    @SerializedName("format") val format: String? = null,
    @SerializedName("bitrate") val bitrate: Int? = null,
    @SerializedName("definition") val definition: String? = null,
    @SerializedName("casId") val casId: String? = null,
    @SerializedName("casProvider") val casProvider: String? = null,
    @SerializedName("casServiceId") val casServiceId: String? = null,
) {
    /**
     * True only when both format and url are present; bitrate, DRM and CAS fields are not checked
     * and may still be null.
     */
    fun hasFormatAndUrl(): Boolean = format != null && url != null
}
