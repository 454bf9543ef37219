package app.purchase.model

import com.google.gson.annotations.SerializedName

/**
 * Same fields as TransactionRequestIxreVo, plus packId.
 */
data class PackPlayTransactionRequestIxreVo(
    @field:SerializedName("packId") val packId: String,
    @field:SerializedName("offerContentId") val offerContentId: String,
    @field:SerializedName("productId") val productId: String,
    @field:SerializedName("deviceId") val deviceId: String,
    @field:SerializedName("deviceName") val deviceName: String
)
