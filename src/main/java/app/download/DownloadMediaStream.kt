package app.download

import com.dalrera.android.tv.v2.model.MediaStream
import com.google.gson.annotations.SerializedName

/**
 * Stream data model
 */
data class DownloadMediaStream(
    @SerializedName("vastUri") val vastUri: String?,
    @SerializedName("type") val type: MediaStream.ContentType?,
    @SerializedName("entitlementId") val entitlementId: String?,
    @SerializedName("mediaContent") val mediaContent: String?,
    @SerializedName("streamUri") val streamUri: String?,
    @SerializedName("streamProtocol") val streamProtocol: MediaStream.StreamProtocol?,
    @SerializedName("streamProtection") val streamProtection: MediaStream.StreamProtection?,
    @SerializedName("isDashHD") val isDashHD: Boolean
) {

}
