package app.catalog

import com.google.gson.annotations.SerializedName as c

/**
 * There is no completeness check here; value, type and duration may each be null.
 */
data class OptionPriceDiscountIxreVo(
    @c("value") val value: Double?,
    @c("type") val type: String?,
    @c("duration") val duration: Int?,
)
