/*
 * Error response body that wraps an id and a state with its list of TviErrorIxreVo entries.
 */
package app.catalog

data class TviErrorResponseIxreVo(
    @com.google.gson.annotations.SerializedName("id") val id: String,
    @com.google.gson.annotations.SerializedName("state") val state: String,
    @com.google.gson.annotations.SerializedName("errors") val errors: List<TviErrorIxreVo>
)
