/*
 * Holds one category as Gson reads it: a title, images that may be null, and an action type and
 * id.
 */
package ixrevo

import gaia.model.ImageIxreVo
import com.google.gson.annotations.SerializedName

data class CategoryIxreVo(
        @SerializedName("title") val title: String,
        @SerializedName("images") val images: List<ImageIxreVo>?,
        @SerializedName("actionType") val actionType: String,
        @SerializedName("actionId") val actionId: String
)
