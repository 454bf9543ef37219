/*
 * One error entry, where the Kotlin property errorCode is read from the JSON key code.
 */
package app.catalog

data class TviErrorIxreVo(
    @com.google.gson.annotations.SerializedName("code") val errorCode: String,
    @com.google.gson.annotations.SerializedName("message") val message: String?
)
