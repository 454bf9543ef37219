package gaia.model

import com.google.gson.annotations.SerializedName as ApiName

data class ImageIxreVo(
    @ApiName("url") val url: String? = null,
    @ApiName("format") val format: String? = null,
    @ApiName("withTitle") val withTitle: Boolean? = null,
){
    /**
     * True only if url and format are non-null; empty strings still pass.
     */
    fun hasUrlAndFormat(): Boolean{
        return with(url){
            this != null
        } && with(format){
            this != null
        }
    }
}
