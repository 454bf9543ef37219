/*
 * Stand-in for the Widevine licence server (POST <base>widevine/...). A licence is granted when the
 * request carries a CustomData header naming an entitlement the test granted; the answer carries
 * the playback and licence durations the test set, which the stand-in DRM module (ShadowMediaDrm)
 * reads back as the licence's remaining durations. Refusals answer the way the licence server
 * does: HTTP 403 with an error whose internal message names the reason (GAIA_MAX_DEVICE,
 * HEIMDALL_TOKEN_EXPIRED), or 403 with no reason for an unknown entitlement.
 */
package standin

import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class LicenseHandler : ServiceHandler {

    class Grant(val playbackDurationSec: Long, val licenseDurationSec: Long, val refusal: String? = null)

    private val grants = ConcurrentHashMap<String, Grant>()

    /** The licence requests received, in order. */
    val requests = CopyOnWriteArrayList<StandInRequest>()

    /** Grants licences to requests whose CustomData names [entitlementId]. */
    fun grant(entitlementId: String, playbackDurationSec: Long = 3600, licenseDurationSec: Long = 86400) = apply {
        grants[entitlementId] = Grant(playbackDurationSec, licenseDurationSec)
    }

    /** Refuses licences for [entitlementId] with the server's [reason]. */
    fun refuse(entitlementId: String, reason: String) = apply {
        grants[entitlementId] = Grant(0, 0, reason)
    }

    override fun handle(request: StandInRequest): StandInResponse? {
        if (!request.path.startsWith("/widevine") || request.method != "POST") return null
        requests.add(request)
        val customData = request.headers["customdata"].orEmpty()
        val entitlement = customData.split('&', ';').map { it.trim() }
            .firstOrNull { it.startsWith("entitlementId=") }?.substringAfter('=')
        val grant = entitlement?.let { grants[it] } ?: return refusal(null)
        grant.refusal?.let { return refusal(it) }
        val body = "LICENSE;playback=${grant.playbackDurationSec};license=${grant.licenseDurationSec};challenge=${request.body.size}"
        return StandInResponse(200, body.toByteArray(), "application/octet-stream")
    }

    private fun refusal(reason: String?): StandInResponse {
        val internal = JsonObject().apply { reason?.let { addProperty("appExceptionId", it) } }
        val details = JsonObject().apply { addProperty("internalMessage", internal.toString()) }
        val error = JsonObject().apply {
            addProperty("errorCode", "ASGWV0403")
            addProperty("errorDetails", details.toString())
        }
        return StandInResponse.json(error.toString(), 403)
    }
}
