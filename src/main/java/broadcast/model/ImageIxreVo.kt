package broadcast.model

import nc.c

/**
 * WS model describing an image.
 */
internal data class ImageIxreVo(
    @c("url") val url: String,
    @c("format") val format: String,
    @c("withTitle") val withTitle: Boolean
)
