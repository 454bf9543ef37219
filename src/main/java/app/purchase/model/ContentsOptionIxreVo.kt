/*
 * Groups the content options returned for one product id, as Gson maps them.
 */
package app.purchase.model

import com.google.gson.annotations.SerializedName

data class ContentsOptionIxreVo (
  @field:SerializedName("productId") val productId: String,
  @field:SerializedName("options") val options: List<ContentOptionIxreVo>
)
