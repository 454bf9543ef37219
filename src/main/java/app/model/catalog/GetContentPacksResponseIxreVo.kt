package app.model.catalog

import com.google.gson.annotations.SerializedName as c

/**
 * Same shape as the episode and pack-movie responses; every field is required.
 */
data class GetContentPacksResponseIxreVo(
        @c("page")
        val page: Int,
        @c("size")
        val size: Int,
        @c("count")
        val count: Int,
        @c("content")
        val content: List<ContentDetailIxreVo>
)
