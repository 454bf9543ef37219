package epg.version2

import com.google.gson.annotations.SerializedName as c

data class EpgVersionIxreVo(
    @c("dbVersion")
    val dbVersion: String? = null,
    @c("url")
    val url: String? = null,
    @c("urlImage")
    val urlImage: String? = null
) {
    /**
     * A missing urlImage does not make the version incomplete.
     */
    val isComplete: Boolean get() = dbVersion != null && url != null
}
