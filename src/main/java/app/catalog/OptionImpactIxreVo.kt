/*
 * Gson-mapped effect of an option, described by a code, a label and a type.
 */
package app.catalog

import com.google.gson.annotations.SerializedName

data class OptionImpactIxreVo(
    @SerializedName("code") val code: String?,
    @SerializedName("label") val label: String?,
    @SerializedName("type") val type: String?,
) {
    /**
     * True only when all three fields are non-null.
     */
    val isComplete: Boolean
        get() = listOf(code, label, type).all { it != null }
}
