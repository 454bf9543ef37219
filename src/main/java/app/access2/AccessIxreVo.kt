/*
 * Holds two lists of service rules, which Gson reads from the "authorized" and "blocked" keys.
 */
package app.access2

import com.google.gson.annotations.SerializedName

data class AccessIxreVo(
    @field:SerializedName("authorized")
    var authorized: List<ServiceRuleDto>,
    @field:SerializedName("blocked")
    var blocked: List<ServiceRuleDto>,
)
