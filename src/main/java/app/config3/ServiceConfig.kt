package app.config3

import com.google.gson.annotations.SerializedName as c

/**
 * Operator rules kept in two separate lists, authorized and blocked.
 */
internal data class ServiceConfig(
    @c("authorized")
    val authorized: List<OperatorConfig>,
    @c("blocked")
    val blocked: List<OperatorConfig>
)
