package app.purchase.model

import com.google.gson.annotations.SerializedName

/**
 * Extends the TransactionRequestIxreVo fields with app and device, separate from deviceId and
 * deviceName.
 */
data class PurchaseTransactionRequestIxreVo(
    @field:SerializedName("offerContentId") val offerContentId: String,
    @field:SerializedName("productId") val productId: String,
    @field:SerializedName("deviceId") val deviceId: String,
    @field:SerializedName("deviceName") val deviceName: String,
    @field:SerializedName("app") val app: String,
    @field:SerializedName("device") val device: String
)
