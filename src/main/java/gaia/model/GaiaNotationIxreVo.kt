package gaia.model

import com.google.gson.annotations.SerializedName as ApiName

/**
 * Ratings are nullable floats, so an absent rating stays null, not zero.
 */
data class NotationIxreVo(
    @ApiName("source") val source: String? = null,
    @ApiName("pressRating") val pressRating: Float? = null,
    @ApiName("spectatorRating") val spectatorRating: Float? = null,
    @ApiName("description") val description: String? = null,
)
