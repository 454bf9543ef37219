package app.errorrecord

import com.google.gson.annotations.SerializedName

/**
 * epgId is a String here, unlike the Int in CreateRecordIxreVo. Only recurrenceDay,
 * recordingFilename and diffusionId are nullable, and diffusionId alone is read-only.
 */
data class RecordIxreVo(
    @SerializedName("epgId") var epgId: String,
    @SerializedName("recordingId") var recordingId: String,
    @SerializedName("status") var status: String,
    @SerializedName("beginTimestamp") var beginTimestamp: Long,
    @SerializedName("endTimestamp") var endTimestamp: Long,
    @SerializedName("title") var title: String,
    @SerializedName("category") var category: String,
    @SerializedName("hidden") var hidden: Boolean,
    @SerializedName("recurrenceType") var recurrenceType: String,
    @SerializedName("recurrenceDay") var recurrenceDay: String?,
    @SerializedName("playable") var playable: Boolean,
    @SerializedName("imageUrl") var imageUrl: String,
    @SerializedName("recordingFilename") var recordingFilename: String?,
    @SerializedName("diffusionId") val diffusionId: String?,
)
