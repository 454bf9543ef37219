package app.purchase.model

import gaia.model.ActionIxreVo
import com.google.gson.annotations.SerializedName as c

/**
 * Only the first four fields are non-null; channelId, offers, diffusionList, action, publicId and
 * diffusionDate may be absent, so callers must handle null.
 */
data class ContentOptionIxreVo (
  @field:c("title") val title :String,
  @field:c("context") val context :String,
  @field:c("productId") val productId :String,
  @field:c("storeId") val storeId :String,
  @field:c("channelId") val channelId :String?,
  @field:c("offers") val offers :List<ContentOptionOffer>?,
  @field:c("diffusionList") val diffusionList :List<ContentOptionDiffusion>?,
  @field:c("action") val action :ActionIxreVo?,
  @field:c("publicId") val publicId : String?,
  @field:c("diffusionDate") val diffusionDate : Long?
)
