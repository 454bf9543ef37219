package app.model.livesession

import com.google.gson.annotations.SerializedName as c

/**
 * Every field defaults to null, so any subset may be absent.
 */
data class LiveSessionErrorIxreVo(
        @c("returnCode")
        val returnCode: String? = null,
        @c("ttlChannel")
        val ttlChannelScds: Int? = null,
        @c("waitingDelay")
        val waitingDelayScds: Int? = null,
        @c("errorCode")
        val errorCode: String? = null,
        @c("errorMsg")
        val errorMsg: String? = null,
        @c("listDevice")
        val devices: List<LiveSessionDeviceIxreVo>? = null
)
