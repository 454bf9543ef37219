/*
 * Stand-in for the Widevine licence server (POST <base>widevine/...). A licence is granted when the
 * request carries a CustomData header naming an entitlement the test granted, or when the rights it
 * is given (computed from the other stand-ins' state: StandInBackend) grant the request's
 * CustomData fields and the content its key request names (the pssh data); the answer carries
 * the playback and licence durations the test set, which the stand-in DRM module (ShadowMediaDrm)
 * reads back as the licence's remaining durations. Refusals answer the way the licence server
 * does: HTTP 403 with an error whose internal message names the reason (GAIA_MAX_DEVICE,
 * HEIMDALL_TOKEN_EXPIRED), or 403 with no reason for an unknown entitlement.
 */
package standin

import com.google.gson.JsonObject
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class LicenseHandler(private val rights: (customData: Map<String, String>, contentId: String?) -> Boolean = { _, _ -> false }) : ServiceHandler {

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
        val customData = request.headers["customdata"].orEmpty().split('&', ';')
            .associate { it.trim().substringBefore('=') to it.substringAfter('=', "") }
        val entitlement = customData["entitlementId"]
        val grant = entitlement?.let { grants[it] }
            ?: Grant(3600, 86400).takeIf { rights(customData, contentOf(request.body)) } ?: return refusal(null)
        grant.refusal?.let { return refusal(it) }
        val body = "LICENSE;playback=${grant.playbackDurationSec};license=${grant.licenseDurationSec};challenge=${request.body.size}"
        return StandInResponse(200, body.toByteArray(), "application/octet-stream")
    }

    /** The content named by the Widevine pssh box in a key request (Fmp4.pssh), if any. */
    private fun contentOf(challenge: ByteArray): String? = runCatching {
        val at = String(challenge, Charsets.ISO_8859_1).indexOf("pssh").also { require(it >= 4) }
        String(challenge, at + 28, ByteBuffer.wrap(challenge, at + 24, 4).int)
    }.getOrNull()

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
