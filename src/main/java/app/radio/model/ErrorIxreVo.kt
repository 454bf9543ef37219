/*
 * Gson-mapped error payload: each property is filled from the JSON key named in its
 * SerializedName, and only internalCode is declared non-nullable.
 */
package app.radio.model

import com.google.gson.annotations.SerializedName

/*** Error model. */
data class ErrorIxreVo(@field:SerializedName("appExceptionId") val appExceptionId: String?, @field:SerializedName("exceptionMessage") val exceptionMessage: String?, @field:SerializedName("internalCode") val internalCode: String, @field:SerializedName("internalMessage") val internalMessage: String?, @field:SerializedName("userCode") val userCode: String?, @field:SerializedName("userMessage") val userMessage: String?) {
    /**
     * Keeps the generated field order but labels the text DaltevelErrorIxreVo instead of the class
     * name, so logs show that label.
     */
    override fun toString(): String {
        return "DaltevelErrorIxreVo(appExceptionId=" + appExceptionId + ", exceptionMessage=" + exceptionMessage + ", internalCode=" + internalCode + ", internalMessage=" + internalMessage + ", userCode=" + userCode + ", userMessage=" + userMessage + ")"
    }
}
