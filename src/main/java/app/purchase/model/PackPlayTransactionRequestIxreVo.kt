package app.purchase.model

import com.google.gson.annotations.SerializedName as c

/**
 * Same fields as TransactionRequestIxreVo, plus packId.
 */
data class PackPlayTransactionRequestIxreVo(
    @field:c("packId") val packId: String,
    @field:c("offerContentId") val offerContentId: String,
    @field:c("productId") val productId: String,
    @field:c("deviceId") val deviceId: String,
    @field:c("deviceName") val deviceName: String
)
