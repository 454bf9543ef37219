package app.purchase.model

import gaia.model.ImageIxreVo
import com.google.gson.annotations.SerializedName as c

/**
 * type is a free String, not an enum; tviSvodIds may be null, while images is always a list.
 */
data class SvodSubscriptionIxreVo (
    @field:c("id") val id: String,
    @field:c("name") val name: String,
    @field:c("images") val images : List<ImageIxreVo>,
    @field:c("type") val type: String,
    @field:c("tviSvodIds") val tviSvodIds: List<String>?
)
