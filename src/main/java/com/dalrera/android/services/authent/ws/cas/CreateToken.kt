/*
 * Gson model of the createToken object returned by CAS: error replies fill code and message,
 * successful replies fill token.
 */
package com.dalrera.android.services.authent.ws.cas

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Retourné par le CAS.
 */
class CreateToken {

    @Expose
    @SerializedName("code")
    val code: String? = null

    @Expose
    @SerializedName("message")
    var message: String? = null
        private set

    // Egalement retourné en cas de succès
    @Expose
    @SerializedName("token")
    var token: String? = null
        private set

    /**
     * Returns an empty string, so printing an instance shows none of its fields, including the
     * token.
     */
    override fun toString(): String {
        return ""
    }
}
