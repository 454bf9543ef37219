/*
 * Gson model of a URL check reply; the JSON key codeRetour is read into returnCode.
 */
package app.catalog

import com.google.gson.annotations.SerializedName

data class CheckUrlResponseIxreVo (
    @SerializedName("codeRetour") val returnCode: Int,
    @SerializedName("secured") val secured: Boolean,
    @SerializedName("line") val line: String
)
