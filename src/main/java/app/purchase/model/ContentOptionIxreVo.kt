/*
 * Holds one content option as Gson maps it from JSON, with optional offers, diffusion entries,
 * action and channel.
 */
package app.purchase.model

import gaia.model.ActionIxreVo
import com.google.gson.annotations.SerializedName

/**
 * Gson sets these fields by reflection, so title, context, productId or storeId can still be null
 * at runtime when the JSON omits them.
 */
data class ContentOptionIxreVo (
  @field:SerializedName("title") val title :String,
  @field:SerializedName("context") val context :String,
  @field:SerializedName("productId") val productId :String,
  @field:SerializedName("storeId") val storeId :String,
  @field:SerializedName("channelId") val channelId :String?,
  @field:SerializedName("offers") val offers :List<ContentOptionOffer>?,
  @field:SerializedName("diffusionList") val diffusionList :List<ContentOptionDiffusion>?,
  @field:SerializedName("action") val action :ActionIxreVo?,
  @field:SerializedName("publicId") val publicId : String?,
  @field:SerializedName("diffusionDate") val diffusionDate : Long?
)
