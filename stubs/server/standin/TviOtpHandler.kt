/*
 * Stand-in for the account-security service of the TV-options shop
 * (tvi-otp/services-securite/rest/1.0/checkUrl/{line}): whether a customer line is secured, and
 * the phone number the one-time code goes to. No line is secured until a test (or the start data)
 * secures one; the code a secured line expects is the one given with it.
 */
package standin

import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap

class TviOtpHandler(private val data: CatalogData, private val cas: CasHandler) : ServiceHandler {

    /** Secured lines: line id -> (phone number, expected one-time code). */
    val securedLines = ConcurrentHashMap<String, Pair<String, String>>()

    fun secure(line: String, msisdn: String, code: String) = apply { securedLines[line] = msisdn to code }

    /** The code expected for a line, or null when the line is not secured. */
    fun expectedCode(line: String?): String? = line?.let { securedLines[it]?.second }

    override fun handle(request: StandInRequest): StandInResponse? {
        val line = Regex("/tvi-otp/services-securite/rest/1.0/checkUrl/(.+)").matchEntire(request.path)?.groupValues?.get(1)
            ?: return null
        if (cas.loginOf(request.headers["casauthenticationtoken"]) == null) return tviError(data, 401, "invalidToken", "invalid token")
        val secured = securedLines[line]
        return data.json(JsonObject().apply {
            addProperty("codeRetour", 0)
            addProperty("secured", secured != null)
            addProperty("line", secured?.first.orEmpty())
        })
    }
}
