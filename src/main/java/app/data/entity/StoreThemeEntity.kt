package app.data.entity

import com.google.gson.annotations.SerializedName as c

/**
 * Either colour may be null. StoreEntity.theme itself may also be null.
 */
data class StoreThemeEntity(
    @c("homeColor")
    val homeColor: String?,

    @c("gradientColor")
    val gradientColor: String?
)
