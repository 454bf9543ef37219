/*
 * Gson envelope like the catalog one, but every field is nullable and data holds
 * GetOptionsResponseIxreVo.
 */
package app.catalog

import com.google.gson.annotations.SerializedName

data class GetChannelOptionsResponseIxreVo(
    @SerializedName("id") val id: String?,
    @SerializedName("state") val state: String?,
    @SerializedName("data") val data: GetOptionsResponseIxreVo?
)
