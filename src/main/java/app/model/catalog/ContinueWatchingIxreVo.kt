package app.model.catalog

import com.google.gson.annotations.SerializedName as c

/**
 * Only the last three fields have defaults, so id, duration and watchingOffset must always be
 * supplied.
 */
data class ContinueWatchingIxreVo (
        @c("id")
        val id: String,
        @c("duration")
        val duration: Long,
        @c("watchingOffset")
        val watchingOffset: Long,
        @c("plurimediaId")
        val plurimediaId: String? = null,
        @c("language")
        val language: String? = null,
        @c("subtitlesLanguage")
        val subtitlesLanguage: String? = null
)
