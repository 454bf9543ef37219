package app.faq3

import com.google.gson.annotations.SerializedName as c

/**
 * Entries defaults to null, not an empty list, when not supplied.
 */
data class FaqResponseIxreVo(
    @c("entries")
    var entries: List<FaqEntryIxreVo>? = null
)
