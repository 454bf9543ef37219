/*
 * Stand-in for the remote (set-top box) recorder service (RPVR, v1). It answers the profile of
 * each login from what it is given, keeps per login the recordings it is asked to create, stop,
 * cancel and delete, opens and closes playback sessions, and answers the list and quota calls from
 * that state. The login is the one the sign-in stand-in made the token for (pass
 * CasHandler::loginOf); a login given no profile gets REMOTE_PVR_UNSUPPORTED_REQUEST. The stream of
 * a session is the one a StreamHandler on the same server serves under the recording's id. A
 * recording carries the diffusion id of the programme of the guide it records (addBroadcast): the one
 * on its channel that its time falls in, of its title first, else the one it covers most; none outside
 * any programme.
 */
package standin

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class RpvrHandler(private val loginOf: (String?) -> String?) : ServiceHandler {

    /** The recorder profile of a login: its box (external auth id), network and PVR right. */
    data class Profile(val externalAuthId: String, val infrastructure: String = "FTTH", val pvr: Boolean = true)

    private data class Recording(
        val epgId: String,
        val recordingId: String,
        var status: String,
        val beginTimestamp: Long,
        var endTimestamp: Long,
        val title: String,
        val category: String,
        val hidden: Boolean,
        val recurrenceType: String,
        val recurrenceDay: String?,
        val playable: Boolean,
        val imageUrl: String,
        val recordingFilename: String?,
        val diffusionId: String?,
    )

    /** A programme of the guide: its diffusion id (as the app's programmes carry it), channel, title and times (ms). */
    data class Broadcast(val diffusionId: String, val epgId: String, val title: String, val beginTimestamp: Long, val endTimestamp: Long)

    private val broadcasts = mutableListOf<Broadcast>()
    private val profiles = ConcurrentHashMap<String, Profile>()
    private val recordings = ConcurrentHashMap<String, MutableList<Recording>>()
    private val sessions = ConcurrentHashMap<String, String>()
    private val gson = Gson()

    /** The disk of every box, in bytes. */
    var diskBytes: Long = 500L * 1024 * 1024 * 1024

    /** Whether a done stop, cancel, delete or session close is answered 204 No Content rather than an empty 200. */
    var noContent = false

    fun setProfile(login: String, profile: Profile) = apply { profiles[login] = profile }

    fun addBroadcast(broadcast: Broadcast) = apply { broadcasts.add(broadcast) }

    /** Ids of the recordings of [login], for the tests to check. */
    fun recordingIds(login: String): List<String> = recordings[login].orEmpty().map { it.recordingId }

    /** Open sessions (session id to recording id), for the tests to check. */
    fun openSessions(): Map<String, String> = HashMap(sessions)

    override fun handle(request: StandInRequest): StandInResponse? {
        if (!request.path.startsWith(PREFIX)) return null
        val path = request.path.removePrefix(PREFIX).trimEnd('/').split('/')
        val login = loginOf(request.query["token"]) ?: return error(401, "TOKEN_EXPIRED", "TOKEN_EXPIRED")
        val profile = profiles[login]
        if (path == listOf("profile") && request.method == "GET") {
            if (profile == null) return error(400, "REMOTE_PVR_UNSUPPORTED_REQUEST", "BAD_REQUEST")
            return json(mapOf(
                "siebelId" to "siebel-$login", "procableId" to null, "infrastructure" to profile.infrastructure,
                "pvr" to profile.pvr,
                "externalAuthIds" to listOf(mapOf("id" to profile.externalAuthId, "state" to "on", "sessionRequired" to false)),
            ))
        }
        if (profile == null || request.query["externalAuthId"] != profile.externalAuthId
            || request.query["infrastructure"] != profile.infrastructure) {
            return error(403, "REMOTE_PVR_UNKNOWN_BOX", "FORBIDDEN")
        }
        val mine = recordings.getOrPut(login) { mutableListOf() }
        synchronized(mine) {
            mine.forEach { it.status = statusOf(it) }
            return when {
                path == listOf("quota") && request.method == "GET" -> {
                    val used = mine.sumOf { (it.endTimestamp - it.beginTimestamp) / 1000 * BYTES_PER_SECOND }
                    json(mapOf("ownedSpace" to diskBytes, "availableSpace" to (diskBytes - used).coerceAtLeast(0)))
                }
                path == listOf("recordings") && request.method == "GET" -> json(mapOf("recordings" to mine))
                path == listOf("recordings") && request.method == "POST" -> {
                    val body = gson.fromJson(request.text, JsonObject::class.java)
                    val begin = body.get("beginTimestamp").asLong
                    val end = body.get("endTimestamp").asLong
                    if (end <= begin || end < System.currentTimeMillis()) return error(400, "REMOTE_PVR_INVALID_DATES", "BAD_REQUEST")
                    val epgId = body.get("epgId").asString
                    val title = body.get("title")?.takeUnless { it.isJsonNull }?.asString ?: ""
                    val recording = Recording(
                        epgId, "rpvr-" + UUID.randomUUID(), "Scheduled", begin, end,
                        title, "", body.get("hidden")?.asBoolean ?: false,
                        body.get("recurrenceType").asString, body.get("recurrenceDay")?.takeUnless { it.isJsonNull }?.asString,
                        true, "", null, diffusionOf(epgId, title, begin, end),
                    )
                    recording.status = statusOf(recording)
                    mine.add(recording)
                    json(recording, 201)
                }
                path.size >= 2 && path[0] == "recordings" -> {
                    val recording = mine.firstOrNull { it.recordingId == path[1] }
                        ?: return error(404, "REMOTE_PVR_RECORDING_NOT_FOUND", "NOT_FOUND")
                    recordingCall(mine, recording, path.drop(2), request)
                }
                else -> null
            }
        }
    }

    private fun recordingCall(mine: MutableList<Recording>, recording: Recording, action: List<String>, request: StandInRequest): StandInResponse? {
        return when {
            action.isEmpty() && request.method == "DELETE" -> {
                if (recording.status != "Terminated") return error(400, "REMOTE_PVR_RECORDING_NOT_TERMINATED", "BAD_REQUEST")
                mine.remove(recording)
                ok()
            }
            action == listOf("cancel") && request.method == "DELETE" -> {
                if (recording.status != "Scheduled") return error(400, "REMOTE_PVR_RECORDING_STARTED", "BAD_REQUEST")
                mine.remove(recording)
                ok()
            }
            action == listOf("stop") && request.method == "DELETE" -> {
                if (recording.status != "InProgress") return error(400, "REMOTE_PVR_RECORDING_NOT_IN_PROGRESS", "BAD_REQUEST")
                recording.endTimestamp = System.currentTimeMillis()
                recording.status = "Terminated"
                ok()
            }
            action == listOf("sessions") && request.method == "POST" -> {
                if (recording.status == "Scheduled") return error(400, "REMOTE_PVR_RECORDING_NOT_STARTED", "BAD_REQUEST")
                val sessionId = "session-" + UUID.randomUUID()
                sessions[sessionId] = recording.recordingId
                json(mapOf("sessionId" to sessionId, "streamInfo" to "http://${request.headers["host"]}/streams/${recording.recordingId}/manifest.mpd"))
            }
            action == listOf("sessions") && request.method == "DELETE" -> {
                val sessionId = gson.fromJson(request.text, JsonObject::class.java)?.get("requestId")?.asString
                if (sessionId == null || sessions[sessionId] != recording.recordingId) {
                    return error(404, "REMOTE_PVR_SESSION_NOT_FOUND", "NOT_FOUND")
                }
                sessions.remove(sessionId)
                ok()
            }
            else -> null
        }
    }

    /**
     * The diffusion id of the programme on [epgId] that the time from [begin] to [end] falls in: the one
     * of [title] (a programme recorded late, its end margin on the next), else the one it covers most.
     */
    private fun diffusionOf(epgId: String, title: String, begin: Long, end: Long): String? = broadcasts.filter { it.epgId == epgId }
        .map { it to minOf(end, it.endTimestamp) - maxOf(begin, it.beginTimestamp) }
        .filter { it.second > 0 }.maxWithOrNull(compareBy({ it.first.title == title }, { it.second }))?.first?.diffusionId

    private fun statusOf(recording: Recording): String {
        val now = System.currentTimeMillis()
        return when {
            recording.endTimestamp < now -> "Terminated"
            recording.beginTimestamp <= now -> "InProgress"
            else -> "Scheduled"
        }
    }

    private fun ok() = StandInResponse(if (noContent) 204 else 200, ByteArray(0))

    private fun json(value: Any, status: Int = 200) = StandInResponse.json(gson.toJson(value), status)

    private fun error(status: Int, appExceptionId: String, internalCode: String) = StandInResponse.json(
        gson.toJson(mapOf("status" to "$status", "appExceptionId" to appExceptionId, "internalCode" to internalCode, "userMessage" to appExceptionId)),
        status
    )

    companion object {
        const val PREFIX = "/daltevel/daltevel-remote-pvr/public/v1/pvr/"
        private const val BYTES_PER_SECOND = 1_000_000L
    }
}
