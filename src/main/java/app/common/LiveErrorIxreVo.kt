package app.common

import com.google.gson.annotations.SerializedName as c

/**
 * Unlike the other models here this class is public, and every field may be null.
 */
data class LiveErrorIxreVo(
    @c("appExceptionId") val appExceptionId: String? = null,
    @c("exceptionMessage") val exceptionMessage: String? = null,
    @c("internalCode") val internalCode: String? = null,
    @c("internalMessage") val internalMessage: String? = null,
    @c("userCode") val userCode: String? = null,
    @c("userMessage") val userMessage: String? = null
)
