/*
 * Holds an error record that Gson reads from JSON, with each property bound to the key of the same
 * name. Every field is a nullable String defaulting to null, so keys missing from the payload
 * leave that field null instead of failing.
 */
package app.errorrecord

import com.google.gson.annotations.SerializedName

data class RecordErrorIxreVo(
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("detail")
    val detail: String? = null,
    @SerializedName("appExceptionId")
    val appExceptionId: String? = null,
    @SerializedName("exceptionMessage")
    val exceptionMessage: String? = null,
    @SerializedName("internalCode")
    val internalCode: String? = null,
    @SerializedName("internalMessage")
    val internalMessage: String? = null,
    @SerializedName("userCode")
    val userCode: String? = null,
    @SerializedName("userMessage")
    val userMessage: String? = null,
) {
    override fun toString(): String {
        // The printed label starts with RpvrRecordErrorIxreVo instead of the class name, and all
        // nine fields follow in declaration order.
        return "RpvrRecordErrorIxreVo(title=$title, status=$status, detail=$detail, appExceptionId=$appExceptionId, exceptionMessage=$exceptionMessage, internalCode=$internalCode, internalMessage=$internalMessage, userCode=$userCode, userMessage=$userMessage)"
    }
}
