/*
 * Turns a nullable MediaStream into a MediaContent by checking the runtime type of the stream's
 * mediaContent. A null stream or missing content gives Undetermined. Gen8MediaContent becomes
 * Unlinear only for the REPLAY and VOD stream types. ChannelItem becomes Linear, Gen8MediaContent2
 * becomes an Unlinear tagged NPVR, and any other content gives Unsupported with the content's id.
 */
package jallafen

import app.deeplink2.ChannelItem
import app.deeplink2.Gen8MediaContent2
import app.playback2.MediaType
import com.dalrera.android.tv.v2.model.MediaStream
import com.welvelia.android.gen8.core.model.Gen8MediaContent
import mediacontent.MediaContent

/**
 *
 * Implementation of [MediaStreamConverter].
 */
class MediaStreamConverterImpl() : MediaStreamConverter {

    companion object {

        private val logger = org.slf4j.LoggerFactory.getLogger(MediaStreamConverterImpl::class.java)
    }

    override fun convert(mediaStream: MediaStream?): MediaContent {
        if (mediaStream == null) {
            return MediaContent.Undetermined
        }
        val mediaContent = mediaStream.mediaContent ?: return MediaContent.Undetermined
        val id = mediaContent.id
        if (mediaContent is Gen8MediaContent) {
            // A missing stream type returns Undetermined from convert itself, not Unsupported,
            // even though the content type is known.
            return when (val type = mediaStream.type ?: return MediaContent.Undetermined) {
                // toMediaType maps REPLAY to REPLAY and VOD to VOD, so the MediaType passed here
                // is never null.
                MediaStream.ContentType.REPLAY, MediaStream.ContentType.VOD -> MediaContent.Unlinear(
                    id,
                    mediaContent.groupId,
                    mediaContent.storeId,
                    mediaContent.offerId,
                    null,
                    null,
                    null,
                    type.toMediaType(),
                    null,
                )
                // NPVR and every other stream type give the same Unsupported result for
                // Gen8MediaContent.
                MediaStream.ContentType.NPVR -> MediaContent.Unsupported(id)
                else -> MediaContent.Unsupported(id)
            }
        } else if (mediaContent is ChannelItem) {
            val channelItem = mediaContent
            return MediaContent.Linear(id, mediaContent.title, channelItem.serviceId, channelItem.number, channelItem.epgId, null, null, null, null)
        } else if (mediaContent is Gen8MediaContent2) {
            // Inside its own initializer the new id is not yet in scope, so a null diffusionId
            // returns Unsupported with the outer mediaContent.id.
            val id = mediaContent.diffusionId
                ?: return MediaContent.Unsupported(id)
            return MediaContent.Unlinear(
                id,
                mediaContent.plurimediaId,
                "",
                null,
                null,
                null,
                null,
                MediaType.NPVR,
                null,
            )
        }
        // Reached for content that is none of the three checked types.
        return MediaContent.Unsupported(id)
    }
}
