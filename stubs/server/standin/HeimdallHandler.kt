/*
 * Stand-in for the user-profile service (account lines). It answers for the login a token of the
 * sign-in stand-in was created for, from the lines it is given per login; a token it does not
 * know gets TOKEN_EXPIRED, as the real service answers.
 */
package standin

import com.google.gson.Gson
import java.util.concurrent.ConcurrentHashMap

class HeimdallHandler(private val cas: CasHandler) : ServiceHandler {

    /** A fixed (land) line: status ACTIVE/SUSPENDED/..., operator, offer type... */
    data class LandLine(
        val status: String,
        val operator: String,
        val offerType: String? = null,
        val infrastructure: String? = null,
        val loginRadius: String? = null,
        val maxAllowedTvApps: Int? = null
    )

    data class MobileLine(val status: String, val msisdn: String, val operator: String)

    private class Profile(val landLines: List<LandLine>, val mobileLines: List<MobileLine>, val siebelId: String, val ascId: String? = null)

    private val profiles = ConcurrentHashMap<String, Profile>()
    private val gson = Gson()

    /** Gives the lines of [login], and its account-security id; they replace any given before. */
    fun setLines(login: String, landLines: List<LandLine>, mobileLines: List<MobileLine> = emptyList(), ascId: String? = null) = apply {
        profiles[login] = Profile(landLines, mobileLines, "siebel-$login", ascId)
    }

    override fun handle(request: StandInRequest): StandInResponse? {
        if (request.path != "/heimdall/public/api/v2/userProfiles" || request.method != "GET") return null
        val login = cas.loginOf(request.query["token"])
            ?: return StandInResponse.json(
                "{\"internalCode\":\"TOKEN_EXPIRED\",\"userMessage\":\"token expired\",\"userCode\":\"401\",\"appExceptionId\":\"heimdall\"}", 401
            )
        val profile = profiles[login] ?: Profile(emptyList(), emptyList(), "siebel-$login")
        return StandInResponse.json(
            gson.toJson(
                mapOf(
                    "siebelId" to profile.siebelId,
                    "ascId" to profile.ascId,
                    "logins" to listOf(login),
                    "landLines" to profile.landLines,
                    "mobileLines" to profile.mobileLines
                )
            )
        )
    }
}
