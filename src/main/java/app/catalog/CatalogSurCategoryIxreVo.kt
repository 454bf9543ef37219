/*
 * Gson model for the middle level of the catalog tree, where a code and label group a list of
 * CatalogCategoryIxreVo.
 */
package app.catalog

import com.google.gson.annotations.SerializedName

data class CatalogSurCategoryIxreVo (
    @SerializedName("code") val code: String?,
    @SerializedName("label") val label: String?,
    @SerializedName("categories") val categories: List<CatalogCategoryIxreVo>?,
    @SerializedName("adultContent") val adultContent: Boolean?,
    @SerializedName("picUrl") val picUrl: String?
) {

    /**
     * An empty categories list still passes; only null fails.
     */
    fun hasCodeAndCategories(): Boolean = code != null && categories != null

}
