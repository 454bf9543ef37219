/*
 * Gson-mapped option choice with a code, a label, a commitment length and a price.
 */
package app.catalog

import com.google.gson.annotations.SerializedName

data class OptionChoiceIxreVo(
    @SerializedName("code") val code: String?,
    @SerializedName("label") val label: String?,
    @SerializedName("commitmentDuration") val commitmentDuration: Int?,
    @SerializedName("price") val price: OptionPriceIxreVo?,
) {
    /**
     * Needs code, label and price to be non-null; commitmentDuration and the price's own
     * completeness are not checked.
     */
    val isComplete: Boolean
        get() = listOf(code, label, price).all { it != null }
}
