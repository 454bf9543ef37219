package broadcast.model

import com.google.gson.annotations.SerializedName as c

/**
 * WS model used to update a recording.
 */
internal data class UpdateRecordingRequestIxreVo(
    @c("subscriberBeginMarginMillis") val subscriberBeginMarginMillis: Long,
    @c("subscriberEndMarginMillis") val subscriberEndMarginMillis: Long
)
