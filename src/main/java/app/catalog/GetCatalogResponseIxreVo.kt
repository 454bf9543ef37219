/*
 * Gson envelope that pairs a request id and state with an optional CatalogIxreVo payload.
 */
package app.catalog

import com.google.gson.annotations.SerializedName

data class GetCatalogResponseIxreVo(
    @SerializedName("id") val id: String,
    @SerializedName("state") val state: String,
    @SerializedName("data") val data: CatalogIxreVo?
)
