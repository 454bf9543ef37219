package app.faq3

import nc.c

/**
 * Entries defaults to null, not an empty list, when not supplied.
 */
data class FaqResponseIxreVo(
    @c("entries")
    var entries: List<FaqEntryIxreVo>? = null
)
