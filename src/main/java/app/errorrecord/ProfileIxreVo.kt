/*
 * Gson profile model where only siebelId and procableId are nullable, and externalAuthIds holds
 * entries with id, state and sessionRequired.
 */
package app.errorrecord

import com.google.gson.annotations.SerializedName

data class ProfileIxreVo(
    @SerializedName("siebelId") var siebelId: String?,
    @SerializedName("procableId") var procableId: String?,
    @SerializedName("infrastructure") var infrastructure: String,
    @SerializedName("pvr") var pvr: Boolean,
    @SerializedName("externalAuthIds") var externalAuthIds: List<ExternalAuthIdIxreVo>
)
