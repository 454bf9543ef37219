/*
 * Gson model mapping the JSON "recordings" array onto records, empty by default.
 */
package app.errorrecord

import com.google.gson.annotations.SerializedName

data class GetRecordListIxreVo(
    @SerializedName("recordings") var records: List<RecordIxreVo> = emptyList(),
)
