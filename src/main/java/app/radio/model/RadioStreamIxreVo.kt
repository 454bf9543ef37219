/*
 * Gson-mapped stream holding one optional url; its toString labels it DaltevelRadioStreamIxreVo
 * instead.
 */
package app.radio.model

import com.google.gson.annotations.SerializedName

/*** Stream model. */
data class RadioStreamIxreVo(@field:SerializedName("url") val url: String? = null) {
    override fun toString(): String {
        return "DaltevelRadioStreamIxreVo(url=" + url + ")"
    }
}
