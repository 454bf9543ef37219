package ixrevo

import gaia.model.ImageIxreVo
import com.google.gson.annotations.SerializedName as ApiName

/**
 * id and name are non-null; images, theme and tviSvodIds may be null.
 */
data class StoreIxreVo(
        @ApiName("id") val id: String,
        @ApiName("name") val name: String,
        @ApiName("images") val images: List<ImageIxreVo>?,
        @ApiName("theme") val theme: StoreThemeIxreVo?,
        @ApiName("tviSvodIds") val tviSvodIds: List<String>?
)
