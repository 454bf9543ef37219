package app.purchase.model

import com.google.gson.annotations.SerializedName as c

/**
 * options is non-null but may be empty; each entry carries its own productId.
 */
data class ContentsOptionIxreVo (
  @field:c("productId") val productId: String,
  @field:c("options") val options: List<ContentOptionIxreVo>
)
