/*
 * Gson-mapped logo holding one optional url, which is null when built without arguments.
 */
package app.radio.model

import com.google.gson.annotations.SerializedName

/*** Logo model. */
data class RadioLogoIxreVo(@field:SerializedName("url") val url: String? = null) {
    override fun toString(): String {
        return "DaltevelRadioLogoIxreVo(url=" + url + ")"
    }
}
