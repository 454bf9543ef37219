/*
 * Two optional color strings for a store theme, read by Gson.
 */
package ixrevo

import com.google.gson.annotations.SerializedName

data class StoreThemeIxreVo(
        @SerializedName("homeColor") val homeColor: String?,
        @SerializedName("gradientColor") val gradientColor: String?
)
