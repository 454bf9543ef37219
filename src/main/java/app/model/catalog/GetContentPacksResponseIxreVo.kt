/*
 * Gson-mapped paged result of content packs: page, size and count integers plus that page's
 * ContentDetailIxreVo items.
 */
package app.model.catalog

import com.google.gson.annotations.SerializedName

data class GetContentPacksResponseIxreVo(
        @SerializedName("page")
        val page: Int,
        @SerializedName("size")
        val size: Int,
        @SerializedName("count")
        val count: Int,
        @SerializedName("content")
        val content: List<ContentDetailIxreVo>
)
