/*
 * Gson model of a structure that groups menus and SpotIxreVo spots under an id, title and storeId.
 */
package app.spot

import com.google.gson.annotations.SerializedName

data class StructureIxreVo(
    @SerializedName("id") val id: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("storeId") val storeId: String? = null,
    @SerializedName("menus") val menus: List<ApiCredit>? = null,
    @SerializedName("spots") val spots: List<SpotIxreVo>? = null
) {

    /**
     * storeId, menus and spots may still be null when this returns true.
     */
    fun hasIdAndTitle(): Boolean = id != null && title != null

}
