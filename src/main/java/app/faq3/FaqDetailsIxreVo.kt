/*
 * Gson-mapped FAQ detail item: type and value text plus an optional url.
 */
package app.faq3

import com.google.gson.annotations.SerializedName

data class FaqDetailsIxreVo(
    @SerializedName("type")
    var type: String,
    @SerializedName("value")
    var value: String,
    @SerializedName("url")
    var url: String? = null
)
