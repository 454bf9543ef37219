package app.model.livesession

import com.google.gson.annotations.SerializedName as c

/**
 * Only idAsc and token may be null, and no field has a default.
 */
data class LiveSessionRequestIxreVo(
        @c("idChannel")
        val idChannel: String,
        @c("idDevice")
        val idDevice: String,
        @c("idAsc")
        val idAsc: String?,
        @c("token")
        val token: String?,
        @c("nameDevice")
        val nameDevice: String,
        @c("app")
        val app: String,
        @c("device")
        val device: String
)
