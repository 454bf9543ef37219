package gaia

import com.google.gson.annotations.SerializedName as c

/**
 * Both fields default to null, so actionIds may be absent when actionType is set.
 */
data class GaiaActionIxreVo (
  @c("actionType") val actionType: String? = null,
  @c("actionIds") val actionIds: GaiaActionIdsIxreVo? = null
)
