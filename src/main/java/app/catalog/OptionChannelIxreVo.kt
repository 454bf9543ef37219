package app.catalog

import com.google.gson.annotations.SerializedName as c

/**
 * channelNumber is a String, not a number; every field may be null.
 */
data class OptionChannelIxreVo(
    @c("channelNumber") val channelNumber: String?,
    @c("epgId") val epgId: String?,
    @c("name") val name: String?,
    @c("logoUrl") val logoUrl: String?,
)
