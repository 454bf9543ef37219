/*
 * Describes one subscription pass that Gson maps from JSON; images is declared non-null while
 * tviSvodIds may be missing.
 */
package app.purchase.model

import gaia.model.ImageIxreVo
import com.google.gson.annotations.SerializedName

data class SvodSubscriptionIxreVo (
    @field:SerializedName("id") val id: String,
    @field:SerializedName("name") val name: String,
    @field:SerializedName("images") val images : List<ImageIxreVo>,
    @field:SerializedName("type") val type: String,
    @field:SerializedName("tviSvodIds") val tviSvodIds: List<String>?
)
