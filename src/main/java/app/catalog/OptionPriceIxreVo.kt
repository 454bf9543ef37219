/*
 * Gson-mapped price: an amount, a frequency string and an optional list of discounts.
 */
package app.catalog

import com.google.gson.annotations.SerializedName

data class OptionPriceIxreVo(
    @SerializedName("value") val value: Double?,
    @SerializedName("frequency") val frequency: String?,
    @SerializedName("discounts") val discounts: List<OptionPriceDiscountIxreVo>?,
) {
    /**
     * Value and frequency must both be non-null; discounts are not required.
     */
    val isComplete: Boolean
        get() = listOf(value, frequency).all { it != null }
}
