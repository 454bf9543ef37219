package app.model.catalog

import gaia.model.ImageIxreVo
import com.google.gson.annotations.SerializedName as c

data class SeasonIxreVo(
        @c("id")
        val id: String? = null,
        @c("title")
        val title: String? = null,
        @c("description")
        val description: String? = null,
        @c("images")
        val images: List<ImageIxreVo>? = null,
        @c("sequence")
        val sequence: Int? = null,
        @c("collectionType")
        val collectionType: String? = null
) {

    /**
     * True only when both are non-null; empty strings still count as present.
     */
    fun hasIdAndTitle(): Boolean = id != null && title != null
}
