/*
 * Gson image reference; the null defaults let code build an empty instance.
 */
package app.common

import com.google.gson.annotations.SerializedName

data class ImageIxreVo(
    @SerializedName("type") val type: String? = null,
    @SerializedName("url") val url: String? = null
) {

    /**
     * Both url and type must be non-null.
     */
    fun hasTypeAndUrl(): Boolean = url != null && type != null

}
