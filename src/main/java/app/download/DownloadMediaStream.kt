package app.download

import com.dalrera.android.tv.v2.model.MediaStream
import com.google.gson.annotations.SerializedName as ApiName

/**
 * Stream data model
 */
data class DownloadMediaStream(
    @ApiName("vastUri") val vastUri: String?,
    @ApiName("type") val type: MediaStream.ContentType?,
    @ApiName("entitlementId") val entitlementId: String?,
    @ApiName("mediaContent") val mediaContent: String?,
    @ApiName("streamUri") val streamUri: String?,
    @ApiName("streamProtocol") val streamProtocol: MediaStream.StreamProtocol?,
    @ApiName("streamProtection") val streamProtection: MediaStream.StreamProtection?,
    @ApiName("isDashHD") val isDashHD: Boolean
) {

}
