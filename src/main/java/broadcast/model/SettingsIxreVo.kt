package broadcast.model

import com.google.gson.annotations.SerializedName

/**
 * WS model used to get settings.
 */
internal data class SettingsIxreVo(
    @SerializedName("recordingsKeepDays") val recordingsKeepDays: Int,
    @SerializedName("maxBeginMarginMinutes") val maxBeginMarginMinutes: Int,
    @SerializedName("maxEndMarginMinutes") val maxEndMarginMinutes: Int,
    @SerializedName("defaultBeginMarginMinutes") val defaultBeginMarginMinutes: Int,
    @SerializedName("defaultEndMarginMinutes") val defaultEndMarginMinutes: Int,
    @SerializedName("maxRecordingDurationSeconds") val maxRecordingDurationSeconds: Long,
    @SerializedName("minRecordingDurationSeconds") val minRecordingDurationSeconds: Long
)
