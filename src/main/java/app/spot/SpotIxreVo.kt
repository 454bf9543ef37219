package app.spot

import gaia.model.ActionIxreVo
import com.google.gson.annotations.SerializedName as c

data class SpotIxreVo(
    @c("id") val id: String? = null,
    @c("title") val title: String? = null,
    @c("type") val type: String? = null,
    @c("layout") val layout: String? = null,
    @c("more") val more: ActionIxreVo? = null,
    @c("profiled") val profiled: Boolean? = null
) {
    /**
     * Only id is checked; title, type, layout, more and profiled may still be null.
     */
    fun hasId(): Boolean = id != null

}
