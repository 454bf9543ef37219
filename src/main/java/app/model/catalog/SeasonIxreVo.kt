/*
 * Gson-mapped season whose six fields are all nullable and default to null, so any of them may be
 * missing.
 */
package app.model.catalog

import gaia.model.ImageIxreVo
import com.google.gson.annotations.SerializedName

data class SeasonIxreVo(
        @SerializedName("id")
        val id: String? = null,
        @SerializedName("title")
        val title: String? = null,
        @SerializedName("description")
        val description: String? = null,
        @SerializedName("images")
        val images: List<ImageIxreVo>? = null,
        @SerializedName("sequence")
        val sequence: Int? = null,
        @SerializedName("collectionType")
        val collectionType: String? = null
) {

    /**
     * True only when both id and title are non-null; empty strings still pass, and the other four
     * fields are not checked.
     */
    fun hasIdAndTitle(): Boolean = id != null && title != null
}
