package app.catalog

import com.google.gson.annotations.SerializedName

/**
 * Same shape as GetCatalogResponseIxreVo, but data holds a single OptionIxreVo.
 */
data class GetOptionResponseIxreVo(
    @SerializedName("id") val id: String,
    @SerializedName("state") val state: String,
    @SerializedName("data") val data: OptionIxreVo?
)
