/*
 * Holds an error body deserialized by Gson; every field is nullable and defaults to null, so any
 * key missing from the JSON stays null.
 */
package broadcast.model

import com.google.gson.annotations.SerializedName

internal data class ErrorIxreVo (
    @SerializedName("appExceptionId") var appExceptionId: String? = null,
    @SerializedName("exceptionMessage") var exceptionMessage: String? = null,
    @SerializedName("internalCode" )  var internalCode: String? = null,
    @SerializedName("internalMessage" )   var internalMessage: String? = null,
    @SerializedName("userCode" ) var userCode: String? = null,
    @SerializedName("userMessage" )  var userMessage: String? = null
)
