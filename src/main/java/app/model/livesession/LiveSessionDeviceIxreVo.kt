package app.model.livesession

import com.google.gson.annotations.SerializedName as c

/**
 * All three fields are optional and default to null.
 */
data class LiveSessionDeviceIxreVo(
        @c("nameDevice")
        val nameDevice: String? = null,
        @c("device")
        val device: String? = null,
        @c("app")
        val app: String? = null
)
