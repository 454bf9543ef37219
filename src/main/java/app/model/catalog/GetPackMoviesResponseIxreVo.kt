/*
 * Gson-mapped paged list of pack movies; its four fields match the episode and content-pack
 * responses field for field.
 */
package app.model.catalog

import com.google.gson.annotations.SerializedName

data class GetPackMoviesResponseIxreVo(
        @SerializedName("page")
        val page: Int,
        @SerializedName("size")
        val size: Int,
        @SerializedName("count")
        val count: Int,
        @SerializedName("content")
        val content: List<ContentDetailIxreVo>
)
