/*
 * Holds EPG version data that Gson fills from the dbVersion, url and urlImage keys; only urlImage
 * may be null.
 */
package epg.version

import com.google.gson.annotations.SerializedName

data class EpgVersion(
    @SerializedName("dbVersion")
    val dbVersion: String,

    @SerializedName("url")
    val url: String,

    @SerializedName("urlImage")
    val urlImage: String?
)
