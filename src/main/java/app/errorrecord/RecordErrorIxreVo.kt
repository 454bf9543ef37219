package app.errorrecord

import com.google.gson.annotations.SerializedName as c

/**
 * All fields are nullable and default to null, so an instance can be built from any subset of
 * values.
 */
data class RecordErrorIxreVo(
    @c("title")
    val title: String? = null,
    @c("status")
    val status: String? = null,
    @c("detail")
    val detail: String? = null,
    @c("appExceptionId")
    val appExceptionId: String? = null,
    @c("exceptionMessage")
    val exceptionMessage: String? = null,
    @c("internalCode")
    val internalCode: String? = null,
    @c("internalMessage")
    val internalMessage: String? = null,
    @c("userCode")
    val userCode: String? = null,
    @c("userMessage")
    val userMessage: String? = null,
) {
    /**
     * Replaces the generated data class toString, so any new property must be added here by hand
     * or it won't be printed.
     */
    override fun toString(): String {
        return "RpvrRecordErrorIxreVo(title=$title, status=$status, detail=$detail, appExceptionId=$appExceptionId, exceptionMessage=$exceptionMessage, internalCode=$internalCode, internalMessage=$internalMessage, userCode=$userCode, userMessage=$userMessage)"
    }
}
