/*
 * Holds the identifiers that can accompany an action, read from JSON through Gson, with each
 * property filled from the key named in its SerializedName annotation.
 */
package gaia.model

import com.google.gson.annotations.SerializedName

/**
 * Every value, isLeaf included, is a nullable string with a null default, so an action sets only
 * the keys it needs, and nothing is parsed or checked here.
 */
data class ActionIdsIxreVo (
  @SerializedName("menuId") val menuId: String? = null,
  @SerializedName("universe") val universe: String? = null,
  @SerializedName("contentId") val contentId: String? = null,
  @SerializedName("storeId") val storeId: String? = null,
  @SerializedName("categoryId") val categoryId: String? = null,
  @SerializedName("recordingId") val recordingId: String? = null,
  @SerializedName("channelId") val channelId: String? = null,
  @SerializedName("spotId") val spotId: String? = null,
  @SerializedName("subMenuId") val subMenuId: String? = null,
  @SerializedName("appId") val appId: String? = null,
  @SerializedName("url") val url: String? = null,
  @SerializedName("isLeaf") val isLeaf: String? = null,
  @SerializedName("tileId") val tileId: String? = null,
  @SerializedName("preferredImageRatio") val preferredImageRatio: String? = null,
  @SerializedName("optionId") val optionId: String? = null,
  @SerializedName("serviceId") val serviceId: String? = null
)
