/*
 * Stand-in for the remote service configuration (the app's ConfigWebService, "v1/config.json"
 * under "config/" of the base URL): per app service ("tvi", "rentPurchase", "subscribePass"...),
 * the operator rules whose lines are authorized or blocked. It serves the rules it is given (by a
 * test, or by the start data).
 */
package standin

import com.google.gson.Gson
import java.util.concurrent.ConcurrentHashMap

class ConfigHandler : ServiceHandler {

    /** One rule: an operator type and the offer generations it covers. */
    data class Rule(val type: String, val generation: List<String>)

    private class Access(val authorized: List<Rule>, val blocked: List<Rule>)

    private val services = ConcurrentHashMap<String, Access>()
    private val gson = Gson()

    /** Sets the rules of one service, replacing the previous ones. */
    fun setService(serviceName: String, authorized: List<Rule>, blocked: List<Rule> = emptyList()) = apply {
        services[serviceName] = Access(authorized, blocked)
    }

    /** Removes one service from the configuration. */
    fun removeService(serviceName: String) = apply { services.remove(serviceName) }

    override fun handle(request: StandInRequest): StandInResponse? {
        if (request.method != "GET" || request.path != "/config/v1/config.json") return null
        val body = mapOf("services" to services.entries.sortedBy { it.key }.map { (name, access) ->
            mapOf("serviceName" to name, "config" to mapOf("authorized" to access.authorized, "blocked" to access.blocked))
        })
        return StandInResponse.json(gson.toJson(body))
    }
}
