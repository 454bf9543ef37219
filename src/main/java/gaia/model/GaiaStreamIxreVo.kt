package gaia.model

import com.google.gson.annotations.SerializedName as ApiName

data class StreamIxreVo(
    @ApiName("diffusionType") val diffusionType: String? = null,
    @ApiName("drm") val drm: String? = null,
    @ApiName("format") val format: String? = null,
    @ApiName("url") val url: String? = null,
){
    /**
     * True only if drm, format and url are all non-null; diffusionType is ignored.
     */
    fun hasDrmFormatAndUrl(): Boolean{
        return with(drm){this != null} && with(format){this != null} && with(url){this != null}
    }
}
