package broadcast.model

import com.google.gson.annotations.SerializedName as c

/**
 * WS model used to create a recording request.
 */
internal data class CreateRecordingRequestIxreVo(
    @c("epgId") val epgId: String,
    @c("broadcastId") val broadcastId: String?,
    @c("subscriberBeginMarginMillis") val subscriberBeginMarginMillis: Long,
    @c("subscriberEndMarginMillis")  val subscriberEndMarginMillis: Long
)
