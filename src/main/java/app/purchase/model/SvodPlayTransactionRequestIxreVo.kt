package app.purchase.model

import com.google.gson.annotations.SerializedName

/**
 * Same fields as TransactionRequestIxreVo, plus svodPassId.
 */
data class SvodPlayTransactionRequestIxreVo(
    @field:SerializedName("svodPassId") val svodPassId: String,
    @field:SerializedName("offerContentId") val offerContentId: String,
    @field:SerializedName("productId") val productId: String,
    @field:SerializedName("deviceId") val deviceId: String,
    @field:SerializedName("deviceName") val deviceName: String
)
