/*
 * Holds one operator with the subscription kinds it covers, read from JSON by Gson, and checks
 * whether a Subscription fits it.
 */
package app.config3

import app.subscription.Subscription
import com.google.gson.annotations.SerializedName

internal data class OperatorConfig(
    @SerializedName("operator")
    val operator: String,
    @SerializedName("types")
    val types: List<String>
) {
    /**
     * Filters the specified [serviceLineDto] according to [OperatorConfig]
     */
    fun matches(serviceLineDto: Subscription): Boolean {
        // Type labels match case-sensitively, so a Mobile line passes only if types holds exactly
        // "MOBILE".
        val hasCorrectType = when (serviceLineDto) {
            is Subscription.Landline -> types.contains("LANDLINE")
            is Subscription.Mobile -> types.contains("MOBILE")
            is Subscription.Ott -> types.contains("OTT")
            is Subscription.Omt -> types.contains("OMT")
        }
        return operator == serviceLineDto.operator && hasCorrectType
    }
}
