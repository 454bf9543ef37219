package app.model.livesession

import com.google.gson.annotations.SerializedName as c

/**
 * Both fields default to null, matching the first two of LiveSessionErrorIxreVo.
 */
data class LiveSessionResponseIxreVo(
        @c("returnCode")
        val returnCode: String? = null,
        @c("ttlChannel")
        val ttlChannelScds: Int? = null
)
