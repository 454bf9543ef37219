package app.catalog

import nc.c

/**
 * Same shape as GetCatalogResponseIxreVo, but data holds a single OptionIxreVo.
 */
internal data class GetOptionResponseIxreVo(
    @c("id") val id: String,
    @c("state") val state: String,
    @c("data") val data: OptionIxreVo?
)
