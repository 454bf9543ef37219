package app.errorrecord

import nc.c

/**
 * The "recordings" key maps to records, which is empty when constructed without arguments.
 */
data class GetRecordListIxreVo(
    @c("recordings") var records: List<RecordIxreVo> = emptyList(),
)
