package app.errorrecord

import com.google.gson.annotations.SerializedName as c

/**
 * epgId is an Int here, whereas RecordIxreVo declares epgId as a String.
 */
data class CreateRecordIxreVo(
    @c("epgId") val epgId: Int,
    @c("beginTimestamp") val beginTimestamp: Long,
    @c("endTimestamp") val endTimestamp: Long,
    @c("recurrenceType") val recurrenceType: String,
    @c("recurrenceDay") val recurrenceDay: String?,
    @c("title") val title: String?,
    @c("hidden") val hidden: Boolean
)
