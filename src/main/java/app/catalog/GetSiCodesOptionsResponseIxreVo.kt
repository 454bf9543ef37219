package app.catalog

import com.google.gson.annotations.SerializedName as c

/**
 * Fields are nullable; data can be null whatever state holds.
 */
data class SiCodesOptionsResponseIxreVo(
    @c("id") val id: String?,
    @c("state") val state: String?,
    @c("data") val data: GetOptionsResponseIxreVo?
)
