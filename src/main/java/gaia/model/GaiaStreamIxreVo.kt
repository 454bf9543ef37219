/*
 * Holds Gson-deserialized stream details, each field null when its key is absent.
 */
package gaia.model

import com.google.gson.annotations.SerializedName

data class StreamIxreVo(
    @SerializedName("diffusionType") val diffusionType: String? = null,
    @SerializedName("drm") val drm: String? = null,
    @SerializedName("format") val format: String? = null,
    @SerializedName("url") val url: String? = null,
){
    /**
     * True only when drm, format and url are all non-null; diffusionType is ignored.
     */
    fun hasDrmFormatAndUrl(): Boolean{
        return with(drm){this != null} && with(format){this != null} && with(url){this != null}
    }
}
