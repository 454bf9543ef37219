/*
 * One channel as Gson reads it: its number held as a string, an identifier, a name and a logo URL.
 */
package app.catalog

import com.google.gson.annotations.SerializedName

data class OptionChannelIxreVo(
    @SerializedName("channelNumber") val channelNumber: String?,
    @SerializedName("epgId") val epgId: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("logoUrl") val logoUrl: String?,
)
