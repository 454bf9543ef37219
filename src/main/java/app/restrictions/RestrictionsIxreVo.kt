/*
 * Gson-mapped restriction flags for casting and output links plus an optional minimum resolution,
 * where absent JSON keys keep false or null.
 */
package app.restrictions

import com.google.gson.annotations.SerializedName

data class RestrictionsIxreVo(
    @SerializedName("chromecast") var chromecast: Boolean = false,
    @SerializedName("airplay") private val airplay: Boolean = false,
    @SerializedName("hdmi") private val hdmi: Boolean = false,
    @SerializedName("lan") private val lan: Boolean = false,
    @SerializedName("minResolution") val minResolution: Int? = null,
)
