package app.errorrecord

import com.google.gson.annotations.SerializedName as c

/**
 * Every field is nullable; freeSpaceRatio is a Double while the two space fields are Longs.
 */
data class QuotaIxreVo(
    @c("ownedSpace") var ownedSpace: Long?,
    @c("availableSpace") var availableSpace: Long?,
    @c("freeSpaceRatio") var freeSpaceRatio: Double?,
)
