package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.SerializedName

/**
 * Body of the password reset: the login, the notification of the chosen medium and the service
 * (password profile) code.
 */
class ReinitPasswordRequest(
    @SerializedName("login") val login: String,
    @SerializedName("media") val media: String?,
    @SerializedName("service") val service: String?
)
