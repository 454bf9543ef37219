package app.data.entity

import nc.c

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
