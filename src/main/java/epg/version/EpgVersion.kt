package epg.version

import com.google.gson.annotations.SerializedName as c

/**
 * Only urlImage may be null; dbVersion and url must always be present.
 */
data class EpgVersion(
    @c("dbVersion")
    val dbVersion: String,

    @c("url")
    val url: String,

    @c("urlImage")
    val urlImage: String?
)
