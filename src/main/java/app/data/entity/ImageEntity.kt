package app.data.entity

import com.google.gson.annotations.SerializedName as c

/**
 * withTitle is nullable, so null stays distinct from false.
 */
data class ImageEntity(
    @c("url")
    val url: String,

    @c("format")
    val format: String,

    @c("withTitle")
    val withTitle: Boolean?
)
