package app.catalog

import com.google.gson.annotations.SerializedName as c

data class CatalogCategoryIxreVo (
    @c("code") val code: String?,
    @c("label") val label: String?,
    @c("displayType") val displayType: String?,
    @c("options") val options: List<OptionIxreVo>?,
    @c("adultContent") val adultContent: Boolean?,
    @c("picUrl") val picUrl: String?
) {

    /**
     * Only null is rejected, so an empty options list still passes this check.
     */
    fun hasCodeAndOptions(): Boolean = code != null && options != null

}
