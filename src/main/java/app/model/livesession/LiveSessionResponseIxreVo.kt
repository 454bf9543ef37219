package app.model.livesession

import com.google.gson.annotations.SerializedName

/**
 * Both fields default to null, matching the first two of LiveSessionErrorIxreVo.
 */
data class LiveSessionResponseIxreVo(
        @SerializedName("returnCode")
        val returnCode: String? = null,
        @SerializedName("ttlChannel")
        val ttlChannelScds: Int? = null
)
