package app.search2

import gaia.model.ContentIxreVo

import com.google.gson.annotations.SerializedName as c

/**
 * page, size, count and content are all non-nullable.
 */
data class SearchResponseIxreVo(
    @c("page") var page: Int,
    @c("size") var size: Int,
    @c("count") var count: Int,
    @c("content") var content: List<ContentIxreVo>,
)
