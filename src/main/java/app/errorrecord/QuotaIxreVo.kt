/*
 * Gson model of storage quota where all three fields are nullable, so absent JSON values stay
 * null.
 */
package app.errorrecord

import com.google.gson.annotations.SerializedName

data class QuotaIxreVo(
    @SerializedName("ownedSpace") var ownedSpace: Long?,
    @SerializedName("availableSpace") var availableSpace: Long?,
    @SerializedName("freeSpaceRatio") var freeSpaceRatio: Double?,
)
