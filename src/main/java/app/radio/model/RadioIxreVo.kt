/*
 * Gson-mapped radio entry whose logo and stream are nullable nested objects with nullable URLs, so
 * reaching a stream URL takes two null checks.
 */
package app.radio.model

import com.google.gson.annotations.SerializedName

/*** Radio model. */
data class RadioIxreVo(@field:SerializedName("id") val id: String, @field:SerializedName("name") val name: String, @field:SerializedName("description") val description: String, @field:SerializedName("logo") val logo: RadioLogoIxreVo?, @field:SerializedName("stream") val stream: RadioStreamIxreVo?, @field:SerializedName("position") val position: Int) {
    /**
     * Nested logo and stream print through their own toString overrides.
     */
    override fun toString(): String {
        return "DaltevelRadioIxreVo(id=" + id + ", name=" + name + ", description=" + description + ", logo=" + logo + ", stream=" + stream + ", position=" + position + ")"
    }
}
