/*
 * Stand-in for the account-security (ASC) service: login check, the media a password can be reset
 * through, and the password reset itself. It answers from the accounts of the sign-in stand-in
 * and the media it is given (login -> media); a reset is kept in [resets] for the test to check.
 */
package standin

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.util.concurrent.CopyOnWriteArrayList

class AscHandler(private val cas: CasHandler, private val media: Map<String, List<Media>> = emptyMap()) : ServiceHandler {

    /** One way to reach the user: type "SMS" or "EMAIL", the masked address shown to the user. */
    class Media(val type: String, val address: String)

    /** A reset asked for: the login, the medium (its notification code) and the service code. */
    data class Reset(val login: String, val media: String?, val service: String?)

    val resets = CopyOnWriteArrayList<Reset>()

    private val gson = Gson()

    override fun handle(request: StandInRequest): StandInResponse? {
        val path = request.path
        return when {
            path.startsWith(VERIFY) && request.method == "GET" -> {
                val login = path.removePrefix(VERIFY)
                if (cas.knows(login)) StandInResponse(200, "") else unknown(login)
            }
            path.startsWith(MEDIA) && request.method == "GET" -> {
                val login = path.removePrefix(MEDIA)
                if (!cas.knows(login)) return unknown(login)
                val list = media[login].orEmpty().map {
                    mapOf("type" to it.type, "notification" to it.type, "media" to it.type, "libelle" to it.type, "adresse" to it.address)
                }
                StandInResponse.json(gson.toJson(mapOf("reponse" to list)))
            }
            path == RESET && request.method == "PUT" -> {
                val body = gson.fromJson(request.text, JsonObject::class.java)
                val login = body.get("login")?.asString ?: return StandInResponse.json(error("PARAM", "no login"), 400)
                val medium = body.get("media")?.takeIf { !it.isJsonNull }?.asString
                if (!cas.knows(login)) return unknown(login)
                if (media[login].orEmpty().none { it.type == medium }) {
                    return StandInResponse.json(error("MEDIA_INCONNU", "unknown medium"), 400)
                }
                resets.add(Reset(login, medium, body.get("service")?.takeIf { !it.isJsonNull }?.asString))
                StandInResponse(200, "")
            }
            else -> null
        }
    }

    private fun unknown(login: String) = StandInResponse.json(error("LOGIN_INCONNU", "unknown login $login"), 404)

    private fun error(code: String, message: String) = "{\"erreur\":{\"code\":\"$code\",\"message\":\"$message\"}}"

    private companion object {
        const val VERIFY = "/securite-compte-mid/login/smartphones/2.0/verification/"
        const val MEDIA = "/securite-compte-mid/mot-de-passe/smartphones/2.0/medias/"
        const val RESET = "/securite-compte-mid/mot-de-passe/smartphones/2.0/reinitialisation"
    }
}
