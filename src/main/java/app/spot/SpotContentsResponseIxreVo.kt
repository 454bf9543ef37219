package app.spot

import gaia.model.ContentIxreVo
import com.google.gson.annotations.SerializedName as c

/**
 * Every field defaults to null, so an instance can be built with no arguments.
 */
data class SpotContentsResponseIxreVo(
    @c("id") val id: String? = null,
    @c("title") val title: String? = null,
    @c("layout") val layout: String? = null,
    @c("source") val source: String? = null,
    @c("items") val items: List<ContentIxreVo>? = null
)
