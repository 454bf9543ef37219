package app.errorrecord

import com.google.gson.annotations.SerializedName as c

/**
 * The "recordings" key maps to records, which is empty when constructed without arguments.
 */
data class GetRecordListIxreVo(
    @c("recordings") var records: List<RecordIxreVo> = emptyList(),
)
