/*
 * Gson model of one medium entry. Every field is a nullable string, and the label and address
 * properties map the JSON keys "libelle" and "adresse".
 */
package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AscMediaIxreVo(
        @Expose
        @SerializedName("type")
        var type: String? = null,
        @Expose
        @SerializedName("notification")
        var notification: String? = null,
        @Expose
        @SerializedName("media")
        var media: String? = null,
        @Expose
        @SerializedName("libelle")
        var label: String? = null,
        @Expose
        @SerializedName("adresse")
        var address: String? = null
)
