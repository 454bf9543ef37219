/*
 * Gson wrapper holding the error object read from the "erreur" key, null when absent.
 */
package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AscErrorResponseIxreVo(
        @Expose
        @SerializedName("erreur")
        var ascErrorIxreVo: AscErrorIxreVo? = null
)
