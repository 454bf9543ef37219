package app.errorrecord

import com.google.gson.annotations.SerializedName as c

/**
 * siebelId and procableId are nullable, while infrastructure, pvr and externalAuthIds are
 * required.
 */
data class ProfileIxreVo(
    @c("siebelId") var siebelId: String?,
    @c("procableId") var procableId: String?,
    @c("infrastructure") var infrastructure: String,
    @c("pvr") var pvr: Boolean,
    @c("externalAuthIds") var externalAuthIds: List<ExternalAuthIdIxreVo>
)
