/*
 * Request body for opening a live session, written by Gson under the keys shown.
 */
package app.model.livesession

import com.google.gson.annotations.SerializedName

/**
 * No parameter has a default, so all seven must be passed, and only idAsc and token accept null.
 */
data class LiveSessionRequestIxreVo(
        @SerializedName("idChannel")
        val idChannel: String,
        @SerializedName("idDevice")
        val idDevice: String,
        @SerializedName("idAsc")
        val idAsc: String?,
        @SerializedName("token")
        val token: String?,
        @SerializedName("nameDevice")
        val nameDevice: String,
        @SerializedName("app")
        val app: String,
        @SerializedName("device")
        val device: String
)
