package app.purchase.model

import com.google.gson.annotations.SerializedName as c

/**
 * All four fields are required; the pack, pass and purchase requests repeat them with extra
 * fields.
 */
data class TransactionRequestIxreVo(
  @field:c("offerContentId") val offerContentId: String,
  @field:c("productId") val productId: String,
  @field:c("deviceId") val deviceId: String,
  @field:c("deviceName") val deviceName: String
)
