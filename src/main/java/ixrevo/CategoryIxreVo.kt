package ixrevo

import gaia.model.ImageIxreVo
import com.google.gson.annotations.SerializedName as ApiName

/**
 * Only images is nullable; title, actionType and actionId are required non-null.
 */
data class CategoryIxreVo(
        @ApiName("title") val title: String,
        @ApiName("images") val images: List<ImageIxreVo>?,
        @ApiName("actionType") val actionType: String,
        @ApiName("actionId") val actionId: String
)
