/*
 * Stand-in for the viewer-profiles service. It answers for the login a token of the sign-in
 * stand-in was created for, from the profiles it is given per login.
 */
package standin

import com.google.gson.Gson
import java.util.concurrent.ConcurrentHashMap

class GaiaProfilesHandler(private val cas: CasHandler) : ServiceHandler {

    data class Profile(val id: String, val name: String, val image: String? = null, val adult: Boolean = true)

    private val profiles = ConcurrentHashMap<String, List<Profile>>()
    private val gson = Gson()

    fun setProfiles(login: String, list: List<Profile>) = apply { profiles[login] = list }

    override fun handle(request: StandInRequest): StandInResponse? {
        if (request.path != "/gaia/api/mobile/v2/profiles" || request.method != "GET") return null
        val login = cas.loginOf(request.query["token"])
            ?: return StandInResponse.json("{\"internalCode\":\"TOKEN_EXPIRED\"}", 401)
        return StandInResponse.json(gson.toJson(profiles[login].orEmpty()))
    }
}
