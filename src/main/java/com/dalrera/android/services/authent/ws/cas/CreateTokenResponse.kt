/*
 * Gson wrapper for the top-level "createToken" key, read for both success and error bodies.
 */
package com.dalrera.android.services.authent.ws.cas

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Retourné par le CAS.
 */
class CreateTokenResponse {

    @Expose
    @SerializedName("createToken")
    var createToken: CreateToken? = null
        private set
}
