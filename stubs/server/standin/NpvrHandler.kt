/*
 * Stand-in for the network recorder service (NPVR, v3). It keeps, per login, the recordings it is
 * asked to create, update, stop, keep and delete, and answers the list, quota, stream, settings,
 * broadcast and approval calls from that state. Programmes are recorded from the broadcasts it is
 * given; the login is the one the sign-in stand-in made the token for (pass CasHandler::loginOf).
 * The stream of a recording is the one a StreamHandler on the same server serves under its id.
 */
package standin

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class NpvrHandler(private val loginOf: (String?) -> String?) : ServiceHandler {

    /** A broadcast (programme) that can be recorded. */
    data class Broadcast(
        val broadcastId: String,
        val epgId: String,
        val title: String,
        val beginTimestamp: Long,
        val endTimestamp: Long,
        val description: String? = null,
        val adult: Boolean = false,
    )

    data class Settings(
        val recordingsKeepDays: Int = 30,
        val maxBeginMarginMinutes: Int = 10,
        val maxEndMarginMinutes: Int = 30,
        val defaultBeginMarginMinutes: Int = 5,
        val defaultEndMarginMinutes: Int = 15,
        val maxRecordingDurationSeconds: Long = 6 * 3600,
        val minRecordingDurationSeconds: Long = 60,
    )

    private data class Image(val url: String, val format: String, val withTitle: Boolean)

    private data class Recording(
        val recordingId: String,
        val epgId: String,
        val groupId: String?,
        val broadcastId: String,
        var subscriberBeginTimestamp: Long,
        var subscriberEndTimestamp: Long,
        val broadcastBeginTimestamp: Long,
        val broadcastEndTimestamp: Long,
        val title: String,
        var expireTimestamp: Long?,
        val subTitle: String?,
        val adult: Boolean,
        val category: String?,
        val images: List<Image>,
    )

    private val broadcasts = ConcurrentHashMap<String, Broadcast>()
    private val recordings = ConcurrentHashMap<String, MutableList<Recording>>()
    private val approvals = ConcurrentHashMap<String, MutableSet<String>>()
    private val gson = Gson()

    /** The quota of every login, in minutes. */
    var capacityMinutes: Long = 600

    var settings = Settings()

    fun addBroadcast(broadcast: Broadcast) = apply { broadcasts[broadcast.broadcastId] = broadcast }

    /** Records the broadcast [broadcastId] for [login] with the default margins, as a create call does (the start data's recordings). */
    fun record(login: String, broadcastId: String) = apply {
        recordings.getOrPut(login) { mutableListOf() }.add(recording(broadcasts.getValue(broadcastId),
            settings.defaultBeginMarginMinutes * 60_000L, settings.defaultEndMarginMinutes * 60_000L))
    }

    /** Ids of the recordings of [login], for the tests to check. */
    fun recordingIds(login: String): List<String> = recordings[login].orEmpty().map { it.recordingId }

    override fun handle(request: StandInRequest): StandInResponse? {
        if (!request.path.startsWith(PREFIX)) return null
        val path = request.path.removePrefix(PREFIX).trimEnd('/').split('/')
        val login = loginOf(request.query["token"]) ?: return error(401, "TOKEN_EXPIRED", "TOKEN_EXPIRED")
        val mine = recordings.getOrPut(login) { mutableListOf() }
        synchronized(mine) {
            return when {
                path == listOf("recordings") && request.method == "GET" -> {
                    val adult = request.query["allowAdult"] == "true"
                    val items = mine.filter { adult || !it.adult }
                    json(mapOf("total" to items.size, "items" to items))
                }
                path == listOf("recordings") && request.method == "POST" -> create(login, mine, request)
                path == listOf("recordings") && request.method == "DELETE" -> {
                    val ids = gson.fromJson(request.text, JsonObject::class.java).getAsJsonArray("recordingIds").map { it.asString }
                    if (ids.any { id -> mine.none { it.recordingId == id } }) return notFound()
                    mine.removeAll { it.recordingId in ids }
                    StandInResponse(200, ByteArray(0))
                }
                path == listOf("recordings", "quota") && request.method == "GET" -> {
                    val used = mine.sumOf { (it.subscriberEndTimestamp - it.subscriberBeginTimestamp) / 60_000 }
                    json(mapOf("usedCapacity" to used, "availableCapacity" to (capacityMinutes - used).coerceAtLeast(0)))
                }
                path.size >= 2 && path[0] == "recordings" -> {
                    val recording = mine.firstOrNull { it.recordingId == path[1] } ?: return notFound()
                    recordingCall(mine, recording, path.drop(2), request)
                }
                path == listOf("settings") && request.method == "GET" -> json(settings)
                path.size == 2 && path[0] == "broadcasts" && request.method == "GET" -> {
                    val broadcast = broadcasts[path[1]] ?: return notFound()
                    json(broadcastJson(broadcast))
                }
                path.size == 2 && path[0] == "approvals" -> {
                    val approved = approvals.getOrPut(login) { ConcurrentHashMap.newKeySet() }
                    when (request.method) {
                        "GET" -> if (path[1] in approved) StandInResponse(200, ByteArray(0))
                            else error(404, "NPVR_APPROVAL_NOT_FOUND", "NOT_FOUND")
                        "PUT" -> { approved.add(path[1]); StandInResponse(200, ByteArray(0)) }
                        else -> null
                    }
                }
                else -> null
            }
        }
    }

    private fun create(login: String, mine: MutableList<Recording>, request: StandInRequest): StandInResponse {
        val body = gson.fromJson(request.text, JsonObject::class.java)
        val broadcast = body.get("broadcastId")?.takeUnless { it.isJsonNull }?.asString?.let { broadcasts[it] }
            ?: return error(404, "NPVR_BROADCAST_NOT_FOUND", "NOT_FOUND")
        if (broadcast.epgId != body.get("epgId")?.asString) return error(400, "NPVR_INVALID_CHANNEL", "BAD_REQUEST")
        if (mine.any { it.broadcastId == broadcast.broadcastId }) return error(409, "NPVR_RECORDING_ALREADY_EXISTS", "CONFLICT")
        val recording = recording(broadcast, body.get("subscriberBeginMarginMillis").asLong, body.get("subscriberEndMarginMillis").asLong)
        val used = mine.sumOf { (it.subscriberEndTimestamp - it.subscriberBeginTimestamp) / 60_000 }
        if (used + (recording.subscriberEndTimestamp - recording.subscriberBeginTimestamp) / 60_000 > capacityMinutes) return error(403, "NPVR_QUOTA_EXCEEDED", "FORBIDDEN")
        mine.add(recording)
        return json(recording, 201)
    }

    /** A recording of [broadcast] with the margins given (milliseconds), kept for the settings' days after the broadcast. */
    private fun recording(broadcast: Broadcast, beginMargin: Long, endMargin: Long) = Recording(
        "npvr-" + UUID.randomUUID(), broadcast.epgId, null, broadcast.broadcastId, broadcast.beginTimestamp - beginMargin,
        broadcast.endTimestamp + endMargin, broadcast.beginTimestamp, broadcast.endTimestamp, broadcast.title,
        broadcast.endTimestamp + settings.recordingsKeepDays * DAY, null, broadcast.adult, null,
        listOf(Image("http://127.0.0.1/images/${broadcast.broadcastId}.jpg", "16/9", false))
    )

    private fun recordingCall(mine: MutableList<Recording>, recording: Recording, action: List<String>, request: StandInRequest): StandInResponse? {
        val now = System.currentTimeMillis()
        return when {
            action.isEmpty() && request.method == "PUT" -> {
                if (recording.subscriberBeginTimestamp <= now) return error(400, "NPVR_RECORDING_STARTED", "BAD_REQUEST")
                val body = gson.fromJson(request.text, JsonObject::class.java)
                recording.subscriberBeginTimestamp = recording.broadcastBeginTimestamp - body.get("subscriberBeginMarginMillis").asLong
                recording.subscriberEndTimestamp = recording.broadcastEndTimestamp + body.get("subscriberEndMarginMillis").asLong
                json(recording)
            }
            action.isEmpty() && request.method == "DELETE" -> {
                mine.remove(recording)
                StandInResponse(200, ByteArray(0))
            }
            action == listOf("stop") && request.method == "PUT" -> {
                if (recording.subscriberBeginTimestamp > now || recording.subscriberEndTimestamp < now) {
                    return error(400, "NPVR_RECORDING_NOT_IN_PROGRESS", "BAD_REQUEST")
                }
                recording.subscriberEndTimestamp = now
                json(recording)
            }
            action == listOf("keep") && request.method == "PUT" -> {
                if (recording.subscriberEndTimestamp > now) return error(400, "NPVR_RECORDING_NOT_TERMINATED", "BAD_REQUEST")
                recording.expireTimestamp = null
                json(recording)
            }
            action == listOf("stream") && request.method == "GET" -> {
                if (recording.subscriberBeginTimestamp > now) return json(mapOf("streams" to emptyList<Any>()))
                json(mapOf("streams" to listOf(mapOf(
                    "url" to "http://${request.headers["host"]}/streams/${recording.recordingId}/manifest.mpd",
                    "drm" to "widevine",
                    "format" to "dash",
                    "streamBeginTimestamp" to recording.subscriberBeginTimestamp,
                    "streamEndTimestamp" to minOf(recording.subscriberEndTimestamp, now),
                ))))
            }
            else -> null
        }
    }

    private fun broadcastJson(broadcast: Broadcast) = mapOf(
        "epgId" to broadcast.epgId, "broadcastId" to broadcast.broadcastId, "title" to broadcast.title,
        "subTitle" to "", "broadcastBeginTimestamp" to broadcast.beginTimestamp,
        "broadcastEndTimestamp" to broadcast.endTimestamp, "description" to broadcast.description,
        "genre" to emptyList<String>(), "adult" to broadcast.adult, "casting" to emptyList<Any>(),
        "images" to emptyList<Any>(), "countries" to emptyList<String>(), "nationalities" to emptyList<String>(),
    )

    private fun json(value: Any, status: Int = 200) = StandInResponse.json(gson.toJson(value), status)

    private fun notFound() = error(404, "NPVR_RECORDING_NOT_FOUND", "NOT_FOUND")

    private fun error(status: Int, appExceptionId: String, internalCode: String) = StandInResponse.json(
        gson.toJson(mapOf("appExceptionId" to appExceptionId, "internalCode" to internalCode, "userMessage" to appExceptionId, "userCode" to "$status")),
        status
    )

    companion object {
        const val PREFIX = "/daltevel/public/v3/subscriber/"
        private const val DAY = 24 * 3600 * 1000L
    }
}
