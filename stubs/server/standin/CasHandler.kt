/*
 * Stand-in for the sign-in (CAS token) service. It accepts the accounts it is configured with
 * (login -> password) and refuses every other login or password; a token it creates stays valid
 * until the test drops it. The app's CasWebService sends the user credentials as Basic
 * authorization and the application secret in the "secret" header.
 */
package standin

import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class CasHandler(
    accounts: Map<String, String>,
    private val appSecretRequired: Boolean = true,
    /** The token created for a login (a test gives a fixed one when another stand-in must know it). */
    private val newToken: (String) -> String = { "cas-" + UUID.randomUUID() },
) : ServiceHandler {

    private val passwords = ConcurrentHashMap(accounts)
    private val tokens = ConcurrentHashMap<String, String>()
    private val locked = ConcurrentHashMap.newKeySet<String>()

    /** The login a token was created for, or null for a token this service never created. */
    fun loginOf(token: String?): String? = token?.let { tokens[it] }

    fun knows(login: String): Boolean = passwords.containsKey(login)

    fun setPassword(login: String, password: String) {
        passwords[login] = password
    }

    /** Locks the account: token creation is then refused with ACCOUNT_LOCKED_EXCEPTION. */
    fun lock(login: String) {
        locked.add(login)
    }

    /** Drops every token created so far, as when they expire. */
    fun expireTokens() = tokens.clear()

    override fun handle(request: StandInRequest): StandInResponse? {
        if (request.path != "/cas/createToken") return null
        if (appSecretRequired && request.headers["secret"].isNullOrEmpty()) {
            return StandInResponse.json("{}", 401)
        }
        val credentials = basic(request.headers["authorization"])
            ?: return error(400, "TECHNICAL_EXCEPTION", "no credentials")
        val (login, password) = credentials
        return when {
            login in locked -> error(403, "ACCOUNT_LOCKED_EXCEPTION", "account locked")
            passwords[login] != password -> error(403, "BAD_CREDENTIALS_EXCEPTION", "bad credentials")
            else -> {
                val token = newToken(login)
                tokens[token] = login
                StandInResponse.json("{\"createToken\":{\"token\":\"$token\"}}")
            }
        }
    }

    private fun error(status: Int, code: String, message: String) =
        StandInResponse.json("{\"createToken\":{\"code\":\"$code\",\"message\":\"$message\"}}", status)

    private fun basic(header: String?): Pair<String, String>? {
        if (header == null || !header.startsWith("Basic ")) return null
        val decoded = String(Base64.getDecoder().decode(header.removePrefix("Basic ").trim()), Charsets.UTF_8)
        val colon = decoded.indexOf(':')
        if (colon < 0) return null
        return decoded.substring(0, colon) to decoded.substring(colon + 1)
    }
}
