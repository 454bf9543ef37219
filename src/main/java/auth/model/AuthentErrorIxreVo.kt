/*
 * Carries an error payload that Gson fills from identically named JSON keys; every field is a
 * nullable String defaulting to null, so missing keys stay null.
 */
package auth.model

import com.google.gson.annotations.SerializedName

data class AuthentErrorIxreVo(
    @field:SerializedName("appExceptionId") val appExceptionId : String? = null,
    @field:SerializedName("exceptionMessage") val exceptionMessage : String? = null,
    @field:SerializedName("internalCode") val internalCode : String? = null,
    @field:SerializedName("internalMessage") val internalMessage : String? = null,
    @field:SerializedName("externalCode") val externalCode : String? = null,
    @field:SerializedName("userCode") val userCode : String? = null,
    @field:SerializedName("userMessage") val userMessage : String? = null
)
