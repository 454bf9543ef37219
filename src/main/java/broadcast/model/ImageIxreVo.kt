package broadcast.model

import com.google.gson.annotations.SerializedName

/**
 * WS model describing an image.
 */
data class ImageIxreVo(
    @SerializedName("url") val url: String,
    @SerializedName("format") val format: String,
    @SerializedName("withTitle") val withTitle: Boolean
)
