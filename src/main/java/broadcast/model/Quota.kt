package broadcast.model

import com.google.gson.annotations.SerializedName as c

/**
 * WS model of the recording quota of the subscriber, in minutes.
 */
internal data class Quota(
    @c("usedCapacity") val usedCapacity: Long,
    @c("availableCapacity") val availableCapacity: Long
)
