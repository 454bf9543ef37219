/*
 * Pairs authorized and blocked OperatorConfig lists, read from JSON by Gson.
 */
package app.config3

import com.google.gson.annotations.SerializedName

internal data class ServiceConfig(
    @SerializedName("authorized")
    val authorized: List<OperatorConfig>,
    @SerializedName("blocked")
    val blocked: List<OperatorConfig>
)
