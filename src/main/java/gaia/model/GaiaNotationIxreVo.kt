/*
 * Holds a Gson-deserialized rating entry: a source, press and spectator scores, and a description,
 * each null when absent.
 */
package gaia.model

import com.google.gson.annotations.SerializedName

data class NotationIxreVo(
    @SerializedName("source") val source: String? = null,
    @SerializedName("pressRating") val pressRating: Float? = null,
    @SerializedName("spectatorRating") val spectatorRating: Float? = null,
    @SerializedName("description") val description: String? = null,
)
