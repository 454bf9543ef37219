/*
 * Models the kinds of content a playback session can carry as a closed hierarchy: Linear channels,
 * Unlinear items, Unsupported content known only by id, and one shared Undetermined value. Every
 * variant exposes contentId, which the dispatcher uses as the key for its per-content track,
 * stream and report-time state.
 */
package mediacontent

import app.playback2.DrmSystem
import app.playback2.MediaType
import app.playback2.TransportType
import app.playback2.VideoType

/**
 * Being sealed, a when over MediaContent can cover every case without an else branch, as
 * onPlaybackPosition does.
 */
sealed class MediaContent(
    open val contentId: String
) {
    data class Linear(
        override val contentId: String,
        val channelName: String?,
        val channelServiceId: String,
        val channelLogicalNumber: Int,
        val groupId: String?,
        val videoType: VideoType?,
        val transportType: TransportType?,
        val encryptionType: DrmSystem?,
        val streamingSourceUrl: String?
    ) : MediaContent(contentId) {
        /**
         * Only the printed label changes; equals, hashCode and copy still come from the generated
         * data class.
         */
        override fun toString(): String =
            "LinearKafkaBrokerMediaContent(contentId=$contentId, channelName=$channelName, channelServiceId=$channelServiceId" +
                ", channelLogicalNumber=$channelLogicalNumber, groupId=$groupId, videoType=$videoType, transportType=$transportType" +
                ", encryptionType=$encryptionType, streamingSourceUrl=$streamingSourceUrl)"
    }

    data class Unlinear(
        override val contentId: String,
        val groupId: String?,
        val storeId: String?,
        val offerId: String?,
        val videoType: VideoType?,
        val transportType: TransportType?,
        val encryptionType: DrmSystem?,
        val mediaType: MediaType?,
        val streamingSourceUrl: String?
    ) : MediaContent(contentId) {
        override fun toString(): String =
            "UnlinearKafkaBrokerMediaContent(contentId=$contentId, groupId=$groupId, storeId=$storeId" +
                ", offerId=$offerId, videoType=$videoType, transportType=$transportType, encryptionType=$encryptionType" +
                ", mediaType=$mediaType, streamingSourceUrl=$streamingSourceUrl)"
    }

    data class Unsupported(
        override val contentId: String
    ) : MediaContent(contentId) {
        override fun toString(): String = "UnsupportedKafkaBrokerMediaContent(contentId=$contentId)"
    }

    /**
     * Every undetermined value shares the id "undetermined", so all of them map to one key in the
     * dispatcher's maps.
     */
    object Undetermined : MediaContent("undetermined")
}
