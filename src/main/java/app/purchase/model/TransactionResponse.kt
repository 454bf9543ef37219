package app.purchase.model

import com.google.gson.annotations.SerializedName

/**
 * Answer of the play, rent and purchase transaction calls: the URL the transaction gives (the
 * stream to play, or the entitlement to confirm after a rent or a purchase).
 */
data class TransactionResponse(@field:SerializedName("url") val url: String)
