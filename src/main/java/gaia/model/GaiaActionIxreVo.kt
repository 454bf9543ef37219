/*
 * Pairs an action's type string with its optional block of identifiers.
 */
package gaia.model

import com.google.gson.annotations.SerializedName

data class ActionIxreVo (
  @SerializedName("actionType") val actionType: String? = null,
  @SerializedName("actionIds") val actionIds: ActionIdsIxreVo? = null
)
