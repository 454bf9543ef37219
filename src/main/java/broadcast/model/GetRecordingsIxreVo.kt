package broadcast.model

import nc.c

/**
 * WS model used to get recordings.
 */
internal data class GetRecordingsIxreVo(
    @c("total") val total: Long,
    @c("items") val items : List<RecordingIxreVo>
)
