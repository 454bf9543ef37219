package broadcast.model

import com.google.gson.annotations.SerializedName

/**
 * WS model used to get recordings.
 */
internal data class GetRecordingsIxreVo(
    @SerializedName("total") val total: Long,
    @SerializedName("items") val items : List<RecordingIxreVo>
)
