package gaia.model

import com.google.gson.annotations.SerializedName as ApiName

/**
 * Every field is nullable with a null default, so absent keys stay null.
 */
data class ErrorIxreVo(
    @ApiName("appExceptionId") val appExceptionId: String? = null,
    @ApiName("exceptionMessage") val exceptionMessage: String? = null,
    @ApiName("internalCode") val internalCode: String? = null,
    @ApiName("internalMessage") val internalMessage: String? = null,
    @ApiName("userCode") val userCode: String? = null,
    @ApiName("userMessage") val userMessage: String? = null,
)
