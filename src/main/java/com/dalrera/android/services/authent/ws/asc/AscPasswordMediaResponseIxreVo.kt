/*
 * Gson wrapper for the media list read from the "reponse" key. It is null rather than empty when
 * the key is absent.
 */
package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AscPasswordMediaResponseIxreVo(
        @Expose
        @SerializedName("reponse")
        var ascMediaIxreVoList: List<AscMediaIxreVo>? = null
)
