/*
 * Gson model of one catalog category; every field is nullable, and a missing JSON key is left as
 * null.
 */
package app.catalog

import com.google.gson.annotations.SerializedName

data class CatalogCategoryIxreVo (
    @SerializedName("code") val code: String?,
    @SerializedName("label") val label: String?,
    @SerializedName("displayType") val displayType: String?,
    @SerializedName("options") val options: List<OptionIxreVo>?,
    @SerializedName("adultContent") val adultContent: Boolean?,
    @SerializedName("picUrl") val picUrl: String?
) {

    /**
     * True only when both code and options are non-null; label, picUrl and the flags are not
     * checked.
     */
    fun hasCodeAndOptions(): Boolean = code != null && options != null

}
