/*
 * Declares two Retrofit calls that start a password reset, one by e-mail and one by SMS, each
 * posting its request body as JSON, along with the answer models Gson fills from the replies. The
 * paths carry no leading slash, so they resolve against the Retrofit base URL. Each method returns
 * a Call that does nothing until it is executed or enqueued.
 */
package com.dalrera.android.services.account.sfr.remote.api

import com.dalrera.android.services.authent.ws.cas.ResetPasswordEmailContent
import com.dalrera.android.services.authent.ws.cas.ResetPasswordEmailRequest
import com.dalrera.android.services.authent.ws.cas.ResetPasswordSmsRequest
import com.google.gson.annotations.SerializedName
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The legacy password-reset service (reset version 1), by e-mail or by SMS.
 */
interface ServiceEndPointInterface {

    @POST("resetPassword/email")
    fun resetPasswordThroughEmail(@Body request: ResetPasswordEmailRequest): Call<ResetPasswordEmailResponse>

    @POST("resetPassword/sms")
    fun resetPasswordThroughSms(@Body request: ResetPasswordSmsRequest): Call<ResetPasswordSmsResponse>

    /**
     * Gson fills only the fields present in the answer, so a reply without resetPasswordContent
     * leaves it null.
     */
    class ResetPasswordEmailResponse(
        @SerializedName("resetPasswordContent") val resetPasswordContent: ResetPasswordEmailContent? = null
    )

    /**
     * The answer may carry a notification, an error, or neither, so callers must check both for
     * null.
     */
    class ResetPasswordSmsResponse(
        @SerializedName("notification") val notification: String? = null,
        @SerializedName("error") val error: ResetPasswordSmsError? = null
    )

    /**
     * Holds the error code as a string and leaves it null when the reply has none.
     */
    class ResetPasswordSmsError(
        @SerializedName("code") val code: String? = null
    )
}
