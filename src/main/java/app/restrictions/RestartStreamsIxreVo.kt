package app.restrictions

import com.google.gson.annotations.SerializedName as ApiName

/**
 * Answer of daltevel-service-plan/public/api/streams/v2/restart: the streams of a programme
 * restart and its bounds.
 */
data class RestartStreamsIxreVo(
    @ApiName("streams") val streams: List<ChannelStream>? = null,
    @ApiName("startTimestamp") val startTimestamp: Long = 0L,
    @ApiName("endTimestamp") val endTimestamp: Long = 0L,
)
