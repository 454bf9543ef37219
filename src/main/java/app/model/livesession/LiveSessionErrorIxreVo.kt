/*
 * Gson-mapped live-session error body; every field is nullable and defaults to null.
 */
package app.model.livesession

import com.google.gson.annotations.SerializedName

/**
 * The JSON keys ttlChannel, waitingDelay and listDevice map to properties with other names, so
 * renaming those properties leaves the wire keys unchanged.
 */
data class LiveSessionErrorIxreVo(
        @SerializedName("returnCode")
        val returnCode: String? = null,
        @SerializedName("ttlChannel")
        val ttlChannelScds: Int? = null,
        @SerializedName("waitingDelay")
        val waitingDelayScds: Int? = null,
        @SerializedName("errorCode")
        val errorCode: String? = null,
        @SerializedName("errorMsg")
        val errorMsg: String? = null,
        @SerializedName("listDevice")
        val devices: List<LiveSessionDeviceIxreVo>? = null
)
