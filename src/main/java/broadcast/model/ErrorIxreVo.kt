package broadcast.model

import com.google.gson.annotations.SerializedName as c

/**
 * Every field defaults to null; keys absent from the error response stay null.
 */
internal data class ErrorIxreVo (
    @c("appExceptionId") var appExceptionId: String? = null,
    @c("exceptionMessage") var exceptionMessage: String? = null,
    @c("internalCode" )  var internalCode: String? = null,
    @c("internalMessage" )   var internalMessage: String? = null,
    @c("userCode" ) var userCode: String? = null,
    @c("userMessage" )  var userMessage: String? = null
)
