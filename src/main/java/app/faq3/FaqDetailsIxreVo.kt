package app.faq3

import com.google.gson.annotations.SerializedName as c

/**
 * Type and value are always required; url may be absent and defaults to null.
 */
data class FaqDetailsIxreVo(
    @c("type")
    var type: String,
    @c("value")
    var value: String,
    @c("url")
    var url: String? = null
)
