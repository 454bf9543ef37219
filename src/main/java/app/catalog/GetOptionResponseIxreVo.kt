package app.catalog

import com.google.gson.annotations.SerializedName as c

/**
 * Same shape as GetCatalogResponseIxreVo, but data holds a single OptionIxreVo.
 */
data class GetOptionResponseIxreVo(
    @c("id") val id: String,
    @c("state") val state: String,
    @c("data") val data: OptionIxreVo?
)
