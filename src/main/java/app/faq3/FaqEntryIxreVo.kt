/*
 * Gson-mapped FAQ entry holding header, entry text, key, static_key and a nested list of detail
 * items.
 */
package app.faq3

import com.google.gson.annotations.SerializedName

/**
 * Each property is nullable and defaults to null.
 */
data class FaqEntryIxreVo(
        @SerializedName("header")
        var header: String? = null,

        @SerializedName("entry")
        var entry: String? = null,

        @SerializedName("key")
        var key: String? = null,

        @SerializedName("static_key")
        var staticKey: String? = null,

        @SerializedName("details")
        var details: List<FaqDetailsIxreVo>? = null
)
