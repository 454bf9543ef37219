package app.purchase.model

import com.google.gson.annotations.SerializedName as c

/**
 * Extends the TransactionRequestIxreVo fields with app and device, separate from deviceId and
 * deviceName.
 */
data class PurchaseTransactionRequestIxreVo(
    @field:c("offerContentId") val offerContentId: String,
    @field:c("productId") val productId: String,
    @field:c("deviceId") val deviceId: String,
    @field:c("deviceName") val deviceName: String,
    @field:c("app") val app: String,
    @field:c("device") val device: String
)
