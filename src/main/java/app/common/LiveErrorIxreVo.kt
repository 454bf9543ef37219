/*
 * Gson model of an error body with an appExceptionId plus code and message pairs at internal and
 * user level. Each field defaults to null.
 */
package app.common

import com.google.gson.annotations.SerializedName

data class LiveErrorIxreVo(
    @SerializedName("appExceptionId") val appExceptionId: String? = null,
    @SerializedName("exceptionMessage") val exceptionMessage: String? = null,
    @SerializedName("internalCode") val internalCode: String? = null,
    @SerializedName("internalMessage") val internalMessage: String? = null,
    @SerializedName("userCode") val userCode: String? = null,
    @SerializedName("userMessage") val userMessage: String? = null
)
