package app.catalog

import com.google.gson.annotations.SerializedName as c

/**
 * Both fields are nullable but have no defaults, so constructors must pass both.
 */
data class GetOptionsResponseIxreVo(
    @c("bouquets") val bouquets: List<OptionIxreVo>?,
    @c("siCodeContent") val siCodeContent: SiCodeContentIxreVo?
)
