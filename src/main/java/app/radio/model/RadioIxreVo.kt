package app.radio.model

import com.google.gson.annotations.SerializedName as c

/*** Radio model. */
data class RadioIxreVo(@field:c("id") val id: String, @field:c("name") val name: String, @field:c("description") val description: String, @field:c("logo") val logo: RadioLogoIxreVo?, @field:c("stream") val stream: RadioStreamIxreVo?, @field:c("position") val position: Int) {
    /**
     * Nested logo and stream print through their own toString; either one being null prints as
     * null.
     */
    override fun toString(): String {
        return "DaltevelRadioIxreVo(id=" + id + ", name=" + name + ", description=" + description + ", logo=" + logo + ", stream=" + stream + ", position=" + position + ")"
    }
}
