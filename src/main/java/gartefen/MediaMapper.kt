/*
 * Top-level mappers that turn session tags, stream protocols and content types into the strings
 * sent to analytics; any value not listed maps to null.
 */
package gartefen

import com.dalrera.android.tv.v2.model.MediaStream
import media.player.PlaybackListener.MediaInfo2

/**
 * For example, a sessionTag of "PR" gives "playready", while a null or unknown tag gives null.
 */
fun MediaInfo2.getDrmSystem(): String? = when(sessionTag) {
    "WVL3" -> "widevine_lvl3"
    "WVL1" -> "widevine_lvl1"
    "PR" -> "playready"
    else -> null
}

fun getProtocolName(protocol: MediaStream.StreamProtocol) = when (protocol) {
    // Smooth Streaming is reported as "MSS".
    MediaStream.StreamProtocol.SS -> "MSS"
    MediaStream.StreamProtocol.HLS -> "HLS"
    MediaStream.StreamProtocol.DASH -> "DASH"
    else -> null
}

fun getStreamTypeName(contentType: MediaStream.ContentType) = when (contentType) {
    MediaStream.ContentType.LIVE -> "LIVE"
    MediaStream.ContentType.REPLAY -> "REPLAY"
    // A live restart is reported as "RESTART".
    MediaStream.ContentType.LIVE_RESTART -> "RESTART"
    MediaStream.ContentType.NPVR -> "NPVR"
    MediaStream.ContentType.VOD -> "VOD"
    MediaStream.ContentType.RADIO -> "RADIO"
    MediaStream.ContentType.OTHER -> "OTHER"
    else -> null
}
