/*
 * Maps a JSON object whose only read key is error to a nullable string.
 */
package app.catalog

data class TviHttp401ErrorIxreVo(@com.google.gson.annotations.SerializedName("error") val error: String?)
