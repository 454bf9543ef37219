package app.catalog

import com.google.gson.annotations.SerializedName as c

/**
 * The id and state fields are non-nullable, but data may be null.
 */
data class GetCatalogResponseIxreVo(
    @c("id") val id: String,
    @c("state") val state: String,
    @c("data") val data: CatalogIxreVo?
)
