/*
 * Gson-mapped image with its url and format, and an optional withTitle flag.
 */
package app.data.entity

import com.google.gson.annotations.SerializedName

data class ImageEntity(
    @SerializedName("url")
    val url: String,

    @SerializedName("format")
    val format: String,

    @SerializedName("withTitle")
    val withTitle: Boolean?
)
