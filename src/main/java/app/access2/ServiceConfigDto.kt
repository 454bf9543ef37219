package app.access2

import com.google.gson.annotations.SerializedName

/**
 * The access configuration of one service of v1/config.json: the operator rules it authorizes
 * and those it blocks.
 */
data class ServiceConfigDto(
    @field:SerializedName("serviceName")
    var serviceName: String,
    @field:SerializedName("config")
    var config: Rules,
) {
    data class Rules(
        @field:SerializedName("authorized")
        var authorized: List<ServiceRuleDto>,
        @field:SerializedName("blocked")
        var blocked: List<ServiceRuleDto>,
    )
}
