package broadcast.model

import com.google.gson.annotations.SerializedName as c

/**
 * WS model used to get recordings.
 */
internal data class GetRecordingsIxreVo(
    @c("total") val total: Long,
    @c("items") val items : List<RecordingIxreVo>
)
