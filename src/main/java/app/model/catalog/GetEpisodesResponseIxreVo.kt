/*
 * Gson-mapped paged list of episodes, with the same page, size, count and ContentDetailIxreVo
 * content fields as the content-pack response.
 */
package app.model.catalog

import com.google.gson.annotations.SerializedName

data class GetEpisodesResponseIxreVo(
        @SerializedName("page")
        val page: Int,
        @SerializedName("size")
        val size: Int,
        @SerializedName("count")
        val count: Int,
        @SerializedName("content")
        val content: List<ContentDetailIxreVo>
)
