package app.catalog

import com.google.gson.annotations.SerializedName as c

data class OptionChoiceIxreVo(
    @c("code") val code: String?,
    @c("label") val label: String?,
    @c("commitmentDuration") val commitmentDuration: Int?,
    @c("price") val price: OptionPriceIxreVo?,
) {
    /**
     * commitmentDuration is not required. Only null is checked, so empty strings still pass.
     */
    val isComplete: Boolean
        get() = listOf(code, label, price).all { it != null }
}
