package app.errorrecord

import com.google.gson.annotations.SerializedName

/**
 * All three fields are non-nullable; ProfileIxreVo.externalAuthIds holds these.
 */
data class ExternalAuthIdIxreVo(
    @SerializedName("id") var id: String,
    @SerializedName("state") var state: String,
    @SerializedName("sessionRequired") var sessionRequired: Boolean,
)
