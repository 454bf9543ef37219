package broadcast.model

import com.google.gson.annotations.SerializedName

/**
 * WS model of the recording quota of the subscriber, in minutes.
 */
internal data class Quota(
    @SerializedName("usedCapacity") val usedCapacity: Long,
    @SerializedName("availableCapacity") val availableCapacity: Long
)
