package app.common

import com.google.gson.annotations.SerializedName as c

data class ImageIxreVo(
    @c("type") val type: String? = null,
    @c("url") val url: String? = null
) {

    /**
     * True only when both fields are non-null; their contents are never inspected.
     */
    fun hasTypeAndUrl(): Boolean = url != null && type != null

}
