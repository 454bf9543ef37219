/*
 * Stand-in for the device-domain service (asgard-domain, under "<base>asgard/"): the devices
 * registered to the account of a token (listDevice) and their removal (deleteDevice), which also
 * ends the device's live session in the session stand-in. The devices are those it is given plus
 * those holding a live session.
 */
package standin

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap

class AsgardDomainHandler(private val cas: CasHandler, private val sessions: AsgardSessionHandler, private val ascOfLogin: (String) -> String) : ServiceHandler {

    data class Device(val deviceId: String, val deviceName: String, val deviceType: String = "MOBILE")

    private val gson = Gson()
    private val devices = ConcurrentHashMap<String, MutableList<Device>>()

    fun addDevice(login: String, device: Device) = apply {
        devices.getOrPut(login) { java.util.concurrent.CopyOnWriteArrayList() }.add(device)
    }

    override fun handle(request: StandInRequest): StandInResponse? {
        return when {
            request.path == "/asgard/asgard-domain/public/listDevice" && request.method == "GET" -> {
                val login = cas.loginOf(request.query["token"]) ?: return expired()
                val listed = devices[login].orEmpty().toMutableList()
                sessions.sessions[ascOfLogin(login)]?.values?.forEach { session ->
                    if (listed.none { it.deviceId == session.idDevice }) listed.add(Device(session.idDevice, session.nameDevice))
                }
                StandInResponse.json(gson.toJson(listed))
            }
            request.path == "/asgard/asgard-domain/public/deleteDevice" && request.method == "POST" -> {
                val body = gson.fromJson(request.text, JsonObject::class.java)
                val login = cas.loginOf(body.get("token")?.asString) ?: return expired()
                val deviceId = body.get("deviceId")?.asString
                val removed = devices[login]?.removeAll { it.deviceId == deviceId } == true
                val hadSession = sessions.sessions[ascOfLogin(login)]?.containsKey(deviceId) == true
                sessions.close(ascOfLogin(login), deviceId.orEmpty())
                if (removed || hadSession) StandInResponse.json("{}")
                else StandInResponse.json("{\"internalErrorName\":\"DEVICE_NOT_FOUND\",\"userMessage\":\"unknown device\",\"userErrorCode\":\"404\"}", 404)
            }
            else -> null
        }
    }

    private fun expired() =
        StandInResponse.json("{\"internalErrorName\":\"TOKEN_EXPIRED\",\"userMessage\":\"expired\",\"userErrorCode\":\"401\"}", 401)
}
