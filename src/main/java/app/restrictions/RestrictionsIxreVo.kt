package app.restrictions

import com.google.gson.annotations.SerializedName as ApiName

/**
 * Every flag defaults to false and minResolution to null.
 */
data class RestrictionsIxreVo(
    @ApiName("chromecast") var chromecast: Boolean = false,
    @ApiName("airplay") private val airplay: Boolean = false,
    @ApiName("hdmi") private val hdmi: Boolean = false,
    @ApiName("lan") private val lan: Boolean = false,
    @ApiName("minResolution") val minResolution: Int? = null,
)
