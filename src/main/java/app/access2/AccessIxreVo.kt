package app.access2

import com.google.gson.annotations.SerializedName as ApiName

/**
 * Both lists are var, so a holder can replace either one after it is built.
 */
data class AccessIxreVo(
    @field:ApiName("authorized")
    var authorized: List<ServiceRuleDto>,
    @field:ApiName("blocked")
    var blocked: List<ServiceRuleDto>,
)
