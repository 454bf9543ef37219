/*
 * Stand-in for the CDN that serves the player's streams: each test adds the streams it plays
 * (id, duration, protection), and this handler answers their DASH manifest and the segments of
 * each representation, made by Fmp4, under /streams/<id>/ (<representation>/init.mp4,
 * <representation>/seg-<n>.m4s). Streams it was not given are looked up in [others] (the
 * recordings the recorder stand-ins keep, in StandInBackend). Unknown streams and segments past
 * the end are 404.
 */
package standin

import java.util.concurrent.ConcurrentHashMap

class StreamHandler(private val others: (String) -> Stream? = { null }) : ServiceHandler {

    class Stream(val durationSec: Int, val contentId: String?)

    private val streams = ConcurrentHashMap<String, Stream>()

    /** Adds a stream; with a [contentId] it is signalled as Widevine-protected. */
    fun add(id: String, durationSec: Int = 10, contentId: String? = null) = apply {
        streams[id] = Stream(durationSec, contentId)
    }

    fun manifestPath(id: String) = "streams/$id/manifest.mpd"

    override fun handle(request: StandInRequest): StandInResponse? {
        val parts = request.path.trim('/').split('/')
        if (parts.size < 3 || parts[0] != "streams" || request.method != "GET") return null
        val stream = streams[parts[1]] ?: others(parts[1]) ?: return StandInResponse.notFound()
        if (parts.size == 3) {
            return if (parts[2] == "manifest.mpd") StandInResponse(200, Fmp4.manifest(stream.durationSec, stream.contentId), "application/dash+xml")
            else StandInResponse.notFound()
        }
        val representation = parts[2]
        if (representation != Fmp4.AUDIO && Fmp4.VIDEOS.none { it.id == representation }) return StandInResponse.notFound()
        val name = parts[3]
        return when {
            name == "init.mp4" -> StandInResponse(200, Fmp4.initSegment(representation), "video/mp4")
            name.startsWith("seg-") && name.endsWith(".m4s") -> {
                val number = name.removePrefix("seg-").removeSuffix(".m4s").toIntOrNull() ?: 0
                if (number < 1 || (number - 1) * Fmp4.SEGMENT_SEC >= stream.durationSec) StandInResponse.notFound()
                else StandInResponse(200, Fmp4.mediaSegment(representation, number), "video/iso.segment")
            }
            else -> StandInResponse.notFound()
        }
    }
}
