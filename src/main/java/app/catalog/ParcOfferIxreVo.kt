package app.catalog

import com.google.gson.annotations.SerializedName as c

/**
 * commitmentDate stays a raw String and is not parsed here.
 */
data class ParcOfferIxreVo(
    @c("name") val name: String?,
    @c("commitmentDate") val commitmentDate: String?,
)
