/*
 * Stand-in for the live-session service (asgard-session, under "<base>asgard/"): it counts the
 * concurrent live streams of each account (idAsc). connect opens a session for the device unless
 * the account already streams on [maxStreams] other devices (GSL005, with the list of those
 * devices); verifyAccess answers for a device that holds a session (GSL001 otherwise); a token the
 * sign-in stand-in does not know gives GSL004.
 */
package standin

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap

class AsgardSessionHandler(private val cas: CasHandler? = null, private val maxStreams: Int = 1, private val ttlSeconds: Int = 120) : ServiceHandler {

    data class Session(val idDevice: String, val nameDevice: String, val device: String, val app: String, val channel: String)

    private val gson = Gson()

    /** The open sessions of each account, by device id. */
    val sessions = ConcurrentHashMap<String, ConcurrentHashMap<String, Session>>()

    fun open(idAsc: String, session: Session) {
        sessions.getOrPut(idAsc) { ConcurrentHashMap() }[session.idDevice] = session
    }

    fun close(idAsc: String, idDevice: String) {
        sessions[idAsc]?.remove(idDevice)
    }

    override fun handle(request: StandInRequest): StandInResponse? {
        if (request.method != "POST") return null
        val connect = when (request.path) {
            "/asgard/asgard-session/public/v2/connect" -> true
            "/asgard/asgard-session/public/v2/verifyAccess" -> false
            else -> return null
        }
        val body = gson.fromJson(request.text, JsonObject::class.java)
        val token = body.get("token")?.asString
        if (cas != null && cas.loginOf(token) == null) return error(401, "GSL004", "invalid token")
        val idAsc = body.get("idAsc")?.asString ?: return error(400, "GSL099", "no account")
        val idDevice = body.get("idDevice").asString
        val own = sessions.getOrPut(idAsc) { ConcurrentHashMap() }
        if (!connect) {
            return if (own.containsKey(idDevice)) success() else error(403, "GSL001", "no session")
        }
        val others = own.values.filter { it.idDevice != idDevice }
        if (others.size >= maxStreams) {
            return StandInResponse.json(gson.toJson(mapOf(
                "returnCode" to "error", "errorCode" to "GSL005", "errorMsg" to "too many devices", "waitingDelay" to 60,
                "listDevice" to others.map { mapOf("nameDevice" to it.nameDevice, "device" to it.device, "app" to it.app) }
            )), 403)
        }
        own[idDevice] = Session(idDevice, body.get("nameDevice").asString, body.get("device").asString,
            body.get("app").asString, body.get("idChannel").asString)
        return success()
    }

    private fun success() = StandInResponse.json("{\"returnCode\":\"success\",\"ttlChannel\":$ttlSeconds}")

    private fun error(status: Int, code: String, message: String) =
        StandInResponse.json("{\"returnCode\":\"error\",\"errorCode\":\"$code\",\"errorMsg\":\"$message\"}", status)
}
