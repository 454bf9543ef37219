/*
 * Gson-mapped top-level response wrapping the radios list, which is null when built without
 * arguments.
 */
package app.radio.model

import com.google.gson.annotations.SerializedName

/*** Radios response. */
data class RadiosResponseIxreVo(@field:SerializedName("radios") val radios: List<RadioIxreVo>? = null) {
    override fun toString(): String {
        return "DaltevelRadiosResponseIxreVo(radios=" + radios + ")"
    }
}
