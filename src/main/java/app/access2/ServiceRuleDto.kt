package app.access2

import com.google.gson.annotations.SerializedName

/**
 * One rule of the service access configuration: an operator type and the generations of its
 * offers the rule covers.
 */
data class ServiceRuleDto(
    @field:SerializedName("type")
    var type: String,
    @field:SerializedName("generation")
    var generation: List<String>,
)
