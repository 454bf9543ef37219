package app.catalog

import nc.c

/**
 * There is no completeness check here; value, type and duration may each be null.
 */
data class OptionPriceDiscountIxreVo(
    @c("value") val value: Double?,
    @c("type") val type: String?,
    @c("duration") val duration: Int?,
)
