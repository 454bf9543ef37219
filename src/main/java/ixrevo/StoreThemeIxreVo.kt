package ixrevo

import com.google.gson.annotations.SerializedName as ApiName

/**
 * Both colors are nullable, so a theme may carry neither value.
 */
data class StoreThemeIxreVo(
        @ApiName("homeColor") val homeColor: String?,
        @ApiName("gradientColor") val gradientColor: String?
)
