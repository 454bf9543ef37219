package app.catalog

import nc.c

/**
 * commitmentDate stays a raw String and is not parsed here.
 */
data class ParcOfferIxreVo(
    @c("name") val name: String?,
    @c("commitmentDate") val commitmentDate: String?,
)
