package app.access2

import com.google.gson.annotations.SerializedName as ApiName

/**
 * One rule of the service access configuration: an operator type and the generations of its
 * offers the rule covers.
 */
data class ServiceRuleDto(
    @field:ApiName("type")
    var type: String,
    @field:ApiName("generation")
    var generation: List<String>,
)
