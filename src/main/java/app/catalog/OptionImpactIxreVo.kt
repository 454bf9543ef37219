package app.catalog

import com.google.gson.annotations.SerializedName as c

data class OptionImpactIxreVo(
    @c("code") val code: String?,
    @c("label") val label: String?,
    @c("type") val type: String?,
) {
    /**
     * Only null is checked; empty code, label or type still counts as complete.
     */
    val isComplete: Boolean
        get() = listOf(code, label, type).all { it != null }
}
