/*
 * Gson model of a spot's id, title, type and layout, with an optional ActionIxreVo under more and
 * a nullable profiled flag.
 */
package app.spot

import gaia.model.ActionIxreVo
import com.google.gson.annotations.SerializedName

data class SpotIxreVo(
    @SerializedName("id") val id: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("layout") val layout: String? = null,
    @SerializedName("more") val more: ActionIxreVo? = null,
    @SerializedName("profiled") val profiled: Boolean? = null
) {
    /**
     * Only id is checked, so a spot with no title or type still passes.
     */
    fun hasId(): Boolean = id != null

}
