package app.catalog

import com.google.gson.annotations.SerializedName as c

data class CatalogSurCategoryIxreVo (
    @c("code") val code: String?,
    @c("label") val label: String?,
    @c("categories") val categories: List<CatalogCategoryIxreVo>?,
    @c("adultContent") val adultContent: Boolean?,
    @c("picUrl") val picUrl: String?
) {

    /**
     * Entries in categories are not checked, so one lacking code or options still passes.
     */
    fun hasCodeAndCategories(): Boolean = code != null && categories != null

}
