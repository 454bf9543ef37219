package app.errorrecord

import com.google.gson.annotations.SerializedName as c

/**
 * epgId is a String here, unlike the Int in CreateRecordIxreVo. Only recurrenceDay,
 * recordingFilename and diffusionId are nullable, and diffusionId alone is read-only.
 */
data class RecordIxreVo(
    @c("epgId") var epgId: String,
    @c("recordingId") var recordingId: String,
    @c("status") var status: String,
    @c("beginTimestamp") var beginTimestamp: Long,
    @c("endTimestamp") var endTimestamp: Long,
    @c("title") var title: String,
    @c("category") var category: String,
    @c("hidden") var hidden: Boolean,
    @c("recurrenceType") var recurrenceType: String,
    @c("recurrenceDay") var recurrenceDay: String?,
    @c("playable") var playable: Boolean,
    @c("imageUrl") var imageUrl: String,
    @c("recordingFilename") var recordingFilename: String?,
    @c("diffusionId") val diffusionId: String?,
)
