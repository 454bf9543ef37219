/*
 * Gson maps an id, a state string and a nested options payload into this record.
 */
package app.catalog

import com.google.gson.annotations.SerializedName

data class SiCodesOptionsResponseIxreVo(
    @SerializedName("id") val id: String?,
    @SerializedName("state") val state: String?,
    @SerializedName("data") val data: GetOptionsResponseIxreVo?
)
