package auth.model

import com.google.gson.annotations.SerializedName as c

/**
 * Every property is nullable with a null default, so any subset of fields may be absent.
 */
data class AuthentErrorIxreVo(
    @field:c("appExceptionId") val appExceptionId : String? = null,
    @field:c("exceptionMessage") val exceptionMessage : String? = null,
    @field:c("internalCode") val internalCode : String? = null,
    @field:c("internalMessage") val internalMessage : String? = null,
    @field:c("externalCode") val externalCode : String? = null,
    @field:c("userCode") val userCode : String? = null,
    @field:c("userMessage") val userMessage : String? = null
)
