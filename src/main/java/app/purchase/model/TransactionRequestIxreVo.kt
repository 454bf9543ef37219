/*
 * Carries the offer content, product and device fields of a transaction request, which Gson
 * serializes under these key names.
 */
package app.purchase.model

import com.google.gson.annotations.SerializedName

data class TransactionRequestIxreVo(
  @field:SerializedName("offerContentId") val offerContentId: String,
  @field:SerializedName("productId") val productId: String,
  @field:SerializedName("deviceId") val deviceId: String,
  @field:SerializedName("deviceName") val deviceName: String
)
