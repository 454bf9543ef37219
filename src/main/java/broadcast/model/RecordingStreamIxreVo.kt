package broadcast.model

import com.google.gson.annotations.SerializedName as c

/**
 * WS model used to get recording stream infos.
 */
internal data class RecordingStreamIxreVo(
    @c("url") val url: String,
    @c("drm") val drm: String,
    @c("format") val format: String,
    @c("streamBeginTimestamp") val streamBeginTimestamp: Long,
    @c("streamEndTimestamp") val streamEndTimestamp: Long
)
