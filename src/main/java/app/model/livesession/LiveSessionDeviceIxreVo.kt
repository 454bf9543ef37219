/*
 * One device entry in a live-session error's listDevice array; its three string fields are
 * nullable and default to null.
 */
package app.model.livesession

import com.google.gson.annotations.SerializedName

data class LiveSessionDeviceIxreVo(
        @SerializedName("nameDevice")
        val nameDevice: String? = null,
        @SerializedName("device")
        val device: String? = null,
        @SerializedName("app")
        val app: String? = null
)
