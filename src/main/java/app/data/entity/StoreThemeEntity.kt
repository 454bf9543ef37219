/*
 * Gson-mapped store theme with optional home and gradient color strings.
 */
package app.data.entity

import com.google.gson.annotations.SerializedName

data class StoreThemeEntity(
    @SerializedName("homeColor")
    val homeColor: String?,

    @SerializedName("gradientColor")
    val gradientColor: String?
)
