package gaia.model

import com.google.gson.annotations.SerializedName as c

/**
 * Every field is a nullable String defaulting to null, so an instance can be built with no
 * arguments. Even isLeaf is text, not a Boolean.
 */
data class ActionIdsIxreVo (
  @c("menuId") val menuId: String? = null,
  @c("universe") val universe: String? = null,
  @c("contentId") val contentId: String? = null,
  @c("storeId") val storeId: String? = null,
  @c("categoryId") val categoryId: String? = null,
  @c("recordingId") val recordingId: String? = null,
  @c("channelId") val channelId: String? = null,
  @c("spotId") val spotId: String? = null,
  @c("subMenuId") val subMenuId: String? = null,
  @c("appId") val appId: String? = null,
  @c("url") val url: String? = null,
  @c("isLeaf") val isLeaf: String? = null,
  @c("tileId") val tileId: String? = null,
  @c("preferredImageRatio") val preferredImageRatio: String? = null,
  @c("optionId") val optionId: String? = null,
  @c("serviceId") val serviceId: String? = null
)
