package broadcast.model

import com.google.gson.annotations.SerializedName

/**
 * WS model used to update a recording.
 */
internal data class UpdateRecordingRequestIxreVo(
    @SerializedName("subscriberBeginMarginMillis") val subscriberBeginMarginMillis: Long,
    @SerializedName("subscriberEndMarginMillis") val subscriberEndMarginMillis: Long
)
