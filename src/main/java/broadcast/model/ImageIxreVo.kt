package broadcast.model

import com.google.gson.annotations.SerializedName as c

/**
 * WS model describing an image.
 */
data class ImageIxreVo(
    @c("url") val url: String,
    @c("format") val format: String,
    @c("withTitle") val withTitle: Boolean
)
