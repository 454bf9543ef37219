package app.model.catalog

import com.google.gson.annotations.SerializedName as c

/**
 * Mirrors the content-pack and episode responses; no field may be omitted.
 */
data class GetPackMoviesResponseIxreVo(
        @c("page")
        val page: Int,
        @c("size")
        val size: Int,
        @c("count")
        val count: Int,
        @c("content")
        val content: List<ContentDetailIxreVo>
)
