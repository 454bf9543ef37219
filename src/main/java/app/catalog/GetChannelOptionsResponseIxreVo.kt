package app.catalog

import com.google.gson.annotations.SerializedName as c

/**
 * Unlike the catalog and option responses, id and state here are nullable too.
 */
data class GetChannelOptionsResponseIxreVo(
    @c("id") val id: String?,
    @c("state") val state: String?,
    @c("data") val data: GetOptionsResponseIxreVo?
)
