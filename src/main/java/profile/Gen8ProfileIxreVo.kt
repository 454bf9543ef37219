/*
 * Maps a JSON profile object through Gson field names; absent fields stay null or false, and
 * isValid accepts only a non-blank id.
 */
package profile

import auth.model.Validatable
import com.google.gson.annotations.SerializedName

data class Gen8ProfileIxreVo(

    @SerializedName(value = "id")
    val id: String? = null,

    @SerializedName(value = "name")
    val name: String? = null,

    @SerializedName(value = "image")
    val image: String? = null,

    @SerializedName(value = "adult")
    val adult: Boolean = false

) : Validatable {
    override fun isValid(): Boolean {
        return !id.isNullOrBlank()
    }
}
