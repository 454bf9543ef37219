package app.purchase.model

import com.google.gson.annotations.SerializedName as c

/**
 * Same fields as TransactionRequestIxreVo, plus svodPassId.
 */
data class SvodPlayTransactionRequestIxreVo(
    @field:c("svodPassId") val svodPassId: String,
    @field:c("offerContentId") val offerContentId: String,
    @field:c("productId") val productId: String,
    @field:c("deviceId") val deviceId: String,
    @field:c("deviceName") val deviceName: String
)
