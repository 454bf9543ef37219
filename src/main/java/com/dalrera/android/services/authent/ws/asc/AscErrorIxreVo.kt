/*
 * Gson model for an error code and message, both nullable and filled only from the matching JSON
 * keys.
 */
package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AscErrorIxreVo(
        @Expose
        @SerializedName("code")
        var code: String? = null,
        @Expose
        @SerializedName("message")
        var message: String? = null)
