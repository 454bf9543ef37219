package app.catalog

import nc.c

/**
 * Unlike the catalog and option responses, id and state here are nullable too.
 */
internal data class GetChannelOptionsResponseIxreVo(
    @c("id") val id: String?,
    @c("state") val state: String?,
    @c("data") val data: GetOptionsResponseIxreVo?
)
