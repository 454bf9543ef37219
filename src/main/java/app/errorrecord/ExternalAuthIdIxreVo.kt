package app.errorrecord

import com.google.gson.annotations.SerializedName as c

/**
 * All three fields are non-nullable; ProfileIxreVo.externalAuthIds holds these.
 */
data class ExternalAuthIdIxreVo(
    @c("id") var id: String,
    @c("state") var state: String,
    @c("sessionRequired") var sessionRequired: Boolean,
)
