/*
 * Holds a content item's resume point, mapped to and from JSON by Gson under keys that match the
 * property names.
 */
package app.model.catalog

import com.google.gson.annotations.SerializedName

/**
 * id, duration and watchingOffset must be given; the three other fields default to null.
 */
data class ContinueWatchingIxreVo (
        @SerializedName("id")
        val id: String,
        @SerializedName("duration")
        val duration: Long,
        @SerializedName("watchingOffset")
        val watchingOffset: Long,
        @SerializedName("plurimediaId")
        val plurimediaId: String? = null,
        @SerializedName("language")
        val language: String? = null,
        @SerializedName("subtitlesLanguage")
        val subtitlesLanguage: String? = null
)
