package broadcast.model

import com.google.gson.annotations.SerializedName as c

/**
 * WS model used to get the streams of a recording.
 */
internal data class RecordingStreams(
    @c("streams") val streams: List<RecordingStreamIxreVo>
)
