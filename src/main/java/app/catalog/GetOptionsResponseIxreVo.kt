/*
 * Gson payload that lists bouquets as OptionIxreVo entries, beside an optional
 * SiCodeContentIxreVo.
 */
package app.catalog

import com.google.gson.annotations.SerializedName

data class GetOptionsResponseIxreVo(
    @SerializedName("bouquets") val bouquets: List<OptionIxreVo>?,
    @SerializedName("siCodeContent") val siCodeContent: SiCodeContentIxreVo?
)
