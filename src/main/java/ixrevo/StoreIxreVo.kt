/*
 * Holds a store as Gson reads it; images, theme and the id list may be null, while id and name are
 * typed non-null.
 */
package ixrevo

import gaia.model.ImageIxreVo
import com.google.gson.annotations.SerializedName

data class StoreIxreVo(
        @SerializedName("id") val id: String,
        @SerializedName("name") val name: String,
        @SerializedName("images") val images: List<ImageIxreVo>?,
        @SerializedName("theme") val theme: StoreThemeIxreVo?,
        @SerializedName("tviSvodIds") val tviSvodIds: List<String>?
)
