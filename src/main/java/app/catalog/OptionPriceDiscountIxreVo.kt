/*
 * Gson-mapped discount on a price: a numeric value, a type string and a duration.
 */
package app.catalog

import com.google.gson.annotations.SerializedName

data class OptionPriceDiscountIxreVo(
    @SerializedName("value") val value: Double?,
    @SerializedName("type") val type: String?,
    @SerializedName("duration") val duration: Int?,
)
