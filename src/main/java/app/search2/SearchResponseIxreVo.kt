/*
 * Gson model of one search result page, holding page, size and count integers plus a ContentIxreVo
 * list.
 */
package app.search2

import gaia.model.ContentIxreVo

import com.google.gson.annotations.SerializedName

data class SearchResponseIxreVo(
    @SerializedName("page") var page: Int,
    @SerializedName("size") var size: Int,
    @SerializedName("count") var count: Int,
    @SerializedName("content") var content: List<ContentIxreVo>,
)
