package app.catalog

import com.google.gson.annotations.SerializedName as c

data class OptionPriceIxreVo(
    @c("value") val value: Double?,
    @c("frequency") val frequency: String?,
    @c("discounts") val discounts: List<OptionPriceDiscountIxreVo>?,
) {
    /**
     * discounts are not checked; a null or empty list still counts as complete.
     */
    val isComplete: Boolean
        get() = listOf(value, frequency).all { it != null }
}
