package broadcast.model

import com.google.gson.annotations.SerializedName

/**
 * WS model used to get the streams of a recording.
 */
internal data class RecordingStreams(
    @SerializedName("streams") val streams: List<RecordingStreamIxreVo>
)
