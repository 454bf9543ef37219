/*
 * Error body decoded by Gson with all five fields nullable. The status value is read as a JSON
 * number into Int, while errorCode and label stay strings.
 */
package app.catalog

data class TviParcErrorIxreVo(
    @com.google.gson.annotations.SerializedName("type") val type: String?,
    @com.google.gson.annotations.SerializedName("message") val message: String?,
    @com.google.gson.annotations.SerializedName("errorCode") val errorCode: String?,
    @com.google.gson.annotations.SerializedName("status") val status: Int?,
    @com.google.gson.annotations.SerializedName("label") val label: String?
)
