package app.catalog

import nc.c

/**
 * Both fields are nullable but have no defaults, so constructors must pass both.
 */
internal data class GetOptionsResponseIxreVo(
    @c("bouquets") val bouquets: List<OptionIxreVo>?,
    @c("siCodeContent") val siCodeContent: SiCodeContentIxreVo?
)
