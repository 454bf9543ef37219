/*
 * Gson-mapped offer name, with its commitment date kept as a raw string.
 */
package app.catalog

import com.google.gson.annotations.SerializedName

data class ParcOfferIxreVo(
    @SerializedName("name") val name: String?,
    @SerializedName("commitmentDate") val commitmentDate: String?,
)
