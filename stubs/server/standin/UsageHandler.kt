/*
 * Stand-in for the usage ("sun") service under "usage/" of the base URL: the init-app call at
 * start (answered with the configuration values, app action and poll thresholds the test sets),
 * identity updates, usage reports and realtime tags (kept, for the test to read), and the
 * use-app ping (counted per application version and device). Every call must carry a Basic
 * authorization.
 */
package standin

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class UsageHandler : ServiceHandler {

    private val gson = Gson()

    /** Configuration values by configuration name, then key, sent back by init-app. */
    private val configurations = ConcurrentHashMap<String, MutableMap<String, String>>()
    @Volatile private var action: Map<String, Any?>? = null
    @Volatile private var polls: Map<String, Int>? = null

    /** The init-app requests received. */
    val initRequests = CopyOnWriteArrayList<JsonObject>()
    /** The identities of the update-app requests received. */
    val updateRequests = CopyOnWriteArrayList<JsonObject>()
    /** The sessions of the usage reports received, each with its tags. */
    val sessions = CopyOnWriteArrayList<JsonObject>()
    /** The realtime tags received. */
    val realtimeTags = CopyOnWriteArrayList<JsonObject>()
    /** Use-app pings by "application/version/device". */
    val uses = ConcurrentHashMap<String, Int>()

    fun setConfigurationValue(name: String, key: String, value: String) = apply {
        configurations.getOrPut(name) { ConcurrentHashMap() }[key] = value
    }

    /** The action init-app asks the app to take ("SHOULD_UPGRADE"...); null sends none. */
    fun setAction(code: String?, message: String? = null, downloadUrl: String? = null, count: Int = 0) = apply {
        action = code?.let { mapOf("action" to it, "message" to message, "downloadUrl" to downloadUrl, "count" to count) }
    }

    /** How far the service's clock is ahead of this machine's, in milliseconds (init-app's "ts"). */
    @Volatile var clockOffsetMs = 0L

    fun setPolls(nps: Int, redirectToStore: Int) = apply { polls = mapOf("nps" to nps, "redirectToStore" to redirectToStore) }

    override fun handle(request: StandInRequest): StandInResponse? {
        if (!request.path.startsWith("/usage/")) return null
        if (request.headers["authorization"]?.startsWith("Basic ") != true) {
            return StandInResponse.json(gson.toJson(mapOf("code" to 401, "message" to "unauthorized")), 401)
        }
        val parts = request.path.removePrefix("/usage/").split('/')
        return when {
            request.method == "POST" && parts == listOf("initapp", "v1") -> initApp(body(request))
            request.method == "POST" && parts == listOf("updateapp", "v1") -> {
                val body = body(request)
                updateRequests.add(body)
                StandInResponse.json(gson.toJson(mapOf("ts" to now(), "identities" to body.get("identities"))))
            }
            request.method == "POST" && parts == listOf("reportusage", "v1") -> {
                body(request).getAsJsonArray("sessions")?.forEach { sessions.add(it.asJsonObject) }
                StandInResponse.json(gson.toJson(mapOf("ts" to now())))
            }
            request.method == "POST" && parts.size == 5 && parts[0] == "rtreportusage" -> {
                body(request).getAsJsonArray("tags")?.forEach { realtimeTags.add(it.asJsonObject) }
                StandInResponse.json(gson.toJson(mapOf("ts" to now())))
            }
            request.method == "GET" && parts.size == 5 && parts[0] == "useapp" -> {
                uses.merge("${parts[2]}/${parts[3]}/${parts[4]}", 1, Int::plus)
                StandInResponse(200, ByteArray(0))
            }
            else -> StandInResponse.notFound()
        }
    }

    private fun initApp(body: JsonObject): StandInResponse {
        initRequests.add(body)
        val answer = mutableMapOf<String, Any?>(
            "ts" to now(System.currentTimeMillis() + clockOffsetMs),
            "configurations" to configurations.entries.sortedBy { it.key }.map { (name, values) ->
                mapOf("name" to name, "content" to values.entries.sortedBy { it.key }.map { mapOf("key" to it.key, "value" to it.value) })
            },
        )
        action?.let { answer["action"] = it }
        polls?.let { answer["polls"] = it }
        return StandInResponse.json(gson.toJson(answer))
    }

    private fun body(request: StandInRequest): JsonObject =
        if (request.body.isEmpty()) JsonObject() else JsonParser.parseString(request.text).asJsonObject

    private fun now(millis: Long = System.currentTimeMillis()): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.ROOT).format(Date(millis))
}
