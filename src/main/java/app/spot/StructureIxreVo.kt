package app.spot

import com.google.gson.annotations.SerializedName as c

data class StructureIxreVo(
    @c("id") val id: String? = null,
    @c("title") val title: String? = null,
    @c("storeId") val storeId: String? = null,
    @c("menus") val menus: List<ApiCredit>? = null,
    @c("spots") val spots: List<SpotIxreVo>? = null
) {

    /**
     * Checks id and title only; menus, storeId and spots may still be null.
     */
    fun hasIdAndTitle(): Boolean = id != null && title != null

}
