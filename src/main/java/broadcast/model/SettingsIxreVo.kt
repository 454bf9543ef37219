package broadcast.model

import com.google.gson.annotations.SerializedName as c

/**
 * WS model used to get settings.
 */
internal data class SettingsIxreVo(
    @c("recordingsKeepDays") val recordingsKeepDays: Int,
    @c("maxBeginMarginMinutes") val maxBeginMarginMinutes: Int,
    @c("maxEndMarginMinutes") val maxEndMarginMinutes: Int,
    @c("defaultBeginMarginMinutes") val defaultBeginMarginMinutes: Int,
    @c("defaultEndMarginMinutes") val defaultEndMarginMinutes: Int,
    @c("maxRecordingDurationSeconds") val maxRecordingDurationSeconds: Long,
    @c("minRecordingDurationSeconds") val minRecordingDurationSeconds: Long
)
