package app.catalog

import com.google.gson.annotations.SerializedName as c

data class CatalogIxreVo (
    @c("code") val code: String?,
    @c("surCategories") val surCategories: List<CatalogSurCategoryIxreVo>?
) {

    /**
     * Nested surCategories are not validated here, and an empty list also passes.
     */
    fun hasCodeAndSurCategories(): Boolean = code != null && surCategories != null

}
