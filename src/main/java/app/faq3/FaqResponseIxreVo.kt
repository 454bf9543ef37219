/*
 * Top-level Gson-mapped FAQ response wrapping the entries list, which may be null.
 */
package app.faq3

import com.google.gson.annotations.SerializedName

data class FaqResponseIxreVo(
    @SerializedName("entries")
    var entries: List<FaqEntryIxreVo>? = null
)
