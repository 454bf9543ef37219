package gaia.model

import com.google.gson.annotations.SerializedName as c

/**
 * Both fields default to null, so actionIds may be absent when actionType is set.
 */
data class ActionIxreVo (
  @c("actionType") val actionType: String? = null,
  @c("actionIds") val actionIds: ActionIdsIxreVo? = null
)
