/*
 * Gson model of the catalog root, holding a code and its surCategories, each of which holds
 * categories.
 */
package app.catalog

import com.google.gson.annotations.SerializedName

data class CatalogIxreVo (
    @SerializedName("code") val code: String?,
    @SerializedName("surCategories") val surCategories: List<CatalogSurCategoryIxreVo>?
) {

    /**
     * An empty surCategories list still passes; only null fails.
     */
    fun hasCodeAndSurCategories(): Boolean = code != null && surCategories != null

}
