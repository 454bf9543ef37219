package app.radio.model

import com.google.gson.annotations.SerializedName as c

/*** Error model. */
data class ErrorIxreVo(@field:c("appExceptionId") val appExceptionId: String?, @field:c("exceptionMessage") val exceptionMessage: String?, @field:c("internalCode") val internalCode: String, @field:c("internalMessage") val internalMessage: String?, @field:c("userCode") val userCode: String?, @field:c("userMessage") val userMessage: String?) {
    /**
     * Hand-written toString replaces the data-class default; internalCode is the only non-null
     * field, so it always prints a real value.
     */
    override fun toString(): String {
        return "DaltevelErrorIxreVo(appExceptionId=" + appExceptionId + ", exceptionMessage=" + exceptionMessage + ", internalCode=" + internalCode + ", internalMessage=" + internalMessage + ", userCode=" + userCode + ", userMessage=" + userMessage + ")"
    }
}
