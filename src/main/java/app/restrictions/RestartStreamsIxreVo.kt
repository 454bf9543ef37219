package app.restrictions

import com.google.gson.annotations.SerializedName

/**
 * Answer of daltevel-service-plan/public/api/streams/v2/restart: the streams of a programme
 * restart and its bounds.
 */
data class RestartStreamsIxreVo(
    @SerializedName("streams") val streams: List<ChannelStream>? = null,
    @SerializedName("startTimestamp") val startTimestamp: Long = 0L,
    @SerializedName("endTimestamp") val endTimestamp: Long = 0L,
)
