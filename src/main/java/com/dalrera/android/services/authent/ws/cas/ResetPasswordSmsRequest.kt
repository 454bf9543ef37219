package com.dalrera.android.services.authent.ws.cas

import com.google.gson.annotations.SerializedName

/**
 * Body of the legacy password reset by SMS.
 */
class ResetPasswordSmsRequest(
    @SerializedName("login") val login: String,
    @SerializedName("channel") val channel: String
)
