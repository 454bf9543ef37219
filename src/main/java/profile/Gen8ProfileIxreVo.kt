package profile

import auth.model.Validatable
import com.google.gson.annotations.SerializedName as ApiName

data class Gen8ProfileIxreVo(

    @ApiName(value = "id")
    val id: String? = null,

    @ApiName(value = "name")
    val name: String? = null,

    @ApiName(value = "image")
    val image: String? = null,

    @ApiName(value = "adult")
    val adult: Boolean = false

) : Validatable {
    /**
     * Only the id decides validity, so a blank id such as "  " fails.
     */
    override fun isValid(): Boolean {
        return !id.isNullOrBlank()
    }
}
