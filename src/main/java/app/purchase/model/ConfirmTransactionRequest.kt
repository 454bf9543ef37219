/*
 * Request body whose five string fields Gson writes under the names in their SerializedName
 * annotations. The fields are private, so outside code sees them only through the JSON and
 * toString. equals and hashCode both cover all five fields in the same order, so two requests with
 * equal fields hash alike.
 */
package app.purchase.model

import com.google.gson.annotations.SerializedName

class ConfirmTransactionRequest(
    @field:SerializedName("offerContentId") private val offerContentId: String,
    @field:SerializedName("productId") private val productId: String,
    @field:SerializedName("deviceId") private val deviceId: String,
    @field:SerializedName("deviceName") private val deviceName: String,
    @field:SerializedName("entitlementId") private val entitlementId: String
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConfirmTransactionRequest) return false

        if (offerContentId != other.offerContentId) return false
        if (productId != other.productId) return false
        if (deviceId != other.deviceId) return false
        if (deviceName != other.deviceName) return false

        return entitlementId == other.entitlementId
    }

    /**
     * Each step multiplies by 31 and adds the next field's hash. None of the fields can be null,
     * so no null checks are needed.
     */
    override fun hashCode(): Int {
        var result = offerContentId.hashCode()
        result = 31 * result + productId.hashCode()
        result = 31 * result + deviceId.hashCode()
        result = 31 * result + deviceName.hashCode()
        result = 31 * result + entitlementId.hashCode()

        return result
    }

    /**
     * Log output is labelled ConfirmTransactionRequestIxreVo, not with the class name.
     */
    override fun toString(): String {
        return "ConfirmTransactionRequestIxreVo(offerContentId=$offerContentId, productId=$productId, deviceId=$deviceId, deviceName=$deviceName, entitlementId=$entitlementId)"
    }
}
