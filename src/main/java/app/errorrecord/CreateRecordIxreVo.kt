package app.errorrecord

import com.google.gson.annotations.SerializedName

/**
 * epgId is an Int here, whereas RecordIxreVo declares epgId as a String.
 */
data class CreateRecordIxreVo(
    @SerializedName("epgId") val epgId: Int,
    @SerializedName("beginTimestamp") val beginTimestamp: Long,
    @SerializedName("endTimestamp") val endTimestamp: Long,
    @SerializedName("recurrenceType") val recurrenceType: String,
    @SerializedName("recurrenceDay") val recurrenceDay: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("hidden") val hidden: Boolean
)
