/*
 * Holds Gson-deserialized image details whose fields stay null when absent from the JSON.
 */
package gaia.model

import com.google.gson.annotations.SerializedName

data class ImageIxreVo(
    @SerializedName("url") val url: String? = null,
    @SerializedName("format") val format: String? = null,
    @SerializedName("withTitle") val withTitle: Boolean? = null,
){
    /**
     * withTitle is not checked; only url and format must be non-null for this to return true.
     */
    fun hasUrlAndFormat(): Boolean{
        return with(url){
            this != null
        } && with(format){
            this != null
        }
    }
}
