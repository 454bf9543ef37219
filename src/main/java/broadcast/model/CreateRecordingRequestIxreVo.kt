package broadcast.model

import com.google.gson.annotations.SerializedName

/**
 * WS model used to create a recording request.
 */
internal data class CreateRecordingRequestIxreVo(
    @SerializedName("epgId") val epgId: String,
    @SerializedName("broadcastId") val broadcastId: String?,
    @SerializedName("subscriberBeginMarginMillis") val subscriberBeginMarginMillis: Long,
    @SerializedName("subscriberEndMarginMillis")  val subscriberEndMarginMillis: Long
)
