package app.faq3

import com.google.gson.annotations.SerializedName as c

/**
 * Every field is nullable with a null default, so partial entries still construct.
 */
data class FaqEntryIxreVo(
        @c("header")
        var header: String? = null,

        @c("entry")
        var entry: String? = null,

        @c("key")
        var key: String? = null,

        @c("static_key")
        var staticKey: String? = null,

        @c("details")
        var details: List<FaqDetailsIxreVo>? = null
)
