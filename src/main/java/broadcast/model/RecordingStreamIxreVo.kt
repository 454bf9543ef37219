package broadcast.model

import com.google.gson.annotations.SerializedName

/**
 * WS model used to get recording stream infos.
 */
internal data class RecordingStreamIxreVo(
    @SerializedName("url") val url: String,
    @SerializedName("drm") val drm: String,
    @SerializedName("format") val format: String,
    @SerializedName("streamBeginTimestamp") val streamBeginTimestamp: Long,
    @SerializedName("streamEndTimestamp") val streamEndTimestamp: Long
)
