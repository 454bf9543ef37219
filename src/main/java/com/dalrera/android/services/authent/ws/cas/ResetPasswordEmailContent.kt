package com.dalrera.android.services.authent.ws.cas

import com.google.gson.annotations.SerializedName

/**
 * Result part of the legacy e-mail reset answer: code 0 means the e-mail was sent.
 */
class ResetPasswordEmailContent(
    @SerializedName("code") val code: Int? = null
)
