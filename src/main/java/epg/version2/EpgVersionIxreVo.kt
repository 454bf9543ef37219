/*
 * Holds an EPG version record read from JSON; isComplete needs dbVersion and url, not urlImage.
 */
package epg.version2

import com.google.gson.annotations.SerializedName

data class EpgVersionIxreVo(
    @SerializedName("dbVersion")
    val dbVersion: String? = null,
    @SerializedName("url")
    val url: String? = null,
    @SerializedName("urlImage")
    val urlImage: String? = null
) {
    val isComplete: Boolean get() = dbVersion != null && url != null
}
