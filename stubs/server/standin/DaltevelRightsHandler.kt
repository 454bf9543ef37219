/*
 * Stand-in for the user-rights service. It answers for the login a token of the sign-in stand-in
 * was created for, from the rights it is given per login (startover, npvr, status, geolocation).
 */
package standin

import com.google.gson.Gson
import java.util.concurrent.ConcurrentHashMap

class DaltevelRightsHandler(private val cas: CasHandler) : ServiceHandler {

    data class Rights(
        val startover: Boolean = false,
        val npvr: Boolean = false,
        val status: String = "ACTIVE",
        val geolocation: String = "FR"
    )

    private val rights = ConcurrentHashMap<String, Rights>()
    private val gson = Gson()

    /** The MCC/MNC header of each request, for the tests to check. */
    val mccMnc = ConcurrentHashMap<String, String>()

    fun setRights(login: String, value: Rights) = apply { rights[login] = value }

    override fun handle(request: StandInRequest): StandInResponse? {
        if (request.path != "/daltevel/daltevel-service-plan/public/users/v4/rights" || request.method != "GET") return null
        val login = cas.loginOf(request.query["token"])
            ?: return StandInResponse.json("{\"internalCode\":\"TOKEN_EXPIRED\"}", 401)
        request.headers["mobile-mccmnc"]?.let { mccMnc[login] = it }
        return StandInResponse.json(gson.toJson(rights[login] ?: Rights()))
    }
}
