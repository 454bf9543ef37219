/*
 * Maps a stream's content type to the playback MediaType. Several types collapse together, and
 * types not listed return null.
 */
package jallafen

import app.playback2.MediaType
import com.dalrera.android.tv.v2.model.MediaStream

/**
 * Map [MediaStream] ContentType to mediaType
 */
fun MediaStream.ContentType.toMediaType(): MediaType? {
    return when (this) {
        MediaStream.ContentType.VOD -> MediaType.VOD
        MediaStream.ContentType.REPLAY -> MediaType.REPLAY
        MediaStream.ContentType.NPVR -> MediaType.NPVR
        MediaStream.ContentType.LIVE -> MediaType.LIVE
        // LIVE_RESTART and LIVE give the same result, as do OTG and VOD, so callers cannot tell
        // them apart afterwards.
        MediaStream.ContentType.LIVE_RESTART -> MediaType.LIVE
        MediaStream.ContentType.OTG -> MediaType.VOD
        MediaStream.ContentType.RADIO -> MediaType.RADIO
        else -> null
    }
}
