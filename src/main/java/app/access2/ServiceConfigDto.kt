package app.access2

import com.google.gson.annotations.SerializedName as ApiName

/**
 * The access configuration of one service of v1/config.json: the operator rules it authorizes
 * and those it blocks.
 */
data class ServiceConfigDto(
    @field:ApiName("serviceName")
    var serviceName: String,
    @field:ApiName("config")
    var config: Rules,
) {
    data class Rules(
        @field:ApiName("authorized")
        var authorized: List<ServiceRuleDto>,
        @field:ApiName("blocked")
        var blocked: List<ServiceRuleDto>,
    )
}
