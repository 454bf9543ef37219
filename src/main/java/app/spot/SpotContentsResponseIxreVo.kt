/*
 * Gson model of one spot's contents: id, title, layout and source, plus a list of ContentIxreVo
 * items. Every field defaults to null.
 */
package app.spot

import gaia.model.ContentIxreVo
import com.google.gson.annotations.SerializedName

data class SpotContentsResponseIxreVo(
    @SerializedName("id") val id: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("layout") val layout: String? = null,
    @SerializedName("source") val source: String? = null,
    @SerializedName("items") val items: List<ContentIxreVo>? = null
)
