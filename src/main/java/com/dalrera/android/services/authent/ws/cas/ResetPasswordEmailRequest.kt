package com.dalrera.android.services.authent.ws.cas

import com.google.gson.annotations.SerializedName

/**
 * Body of the legacy password reset by e-mail.
 */
class ResetPasswordEmailRequest(
    @SerializedName("login") val login: String,
    @SerializedName("channel") val channel: String,
    @SerializedName("withContent") val withContent: Boolean
)
