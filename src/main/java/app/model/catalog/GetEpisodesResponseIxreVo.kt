package app.model.catalog

import com.google.gson.annotations.SerializedName as c

/**
 * Identical fields to the content-pack and pack-movie responses, none defaulted.
 */
data class GetEpisodesResponseIxreVo(
        @c("page")
        val page: Int,
        @c("size")
        val size: Int,
        @c("count")
        val count: Int,
        @c("content")
        val content: List<ContentDetailIxreVo>
)
