/*
 * Stand-in for the SVOD subscriptions service (gaia/api/mobile/v2/svod/customer/subscriptions):
 * the SVOD stores of the catalogue data the customer subscribes to. The customer subscribes to
 * none until a test's own call adds one (CatalogData.svodSubscriptions).
 */
package standin

import com.google.gson.JsonArray

class SvodHandler(private val data: CatalogData, private val cas: CasHandler) : ServiceHandler {

    override fun handle(request: StandInRequest): StandInResponse? {
        if (request.path != "/gaia/api/mobile/v2/svod/customer/subscriptions") return null
        if (cas.loginOf(request.query["token"]) == null) return data.gaiaError(401, "TOKEN_EXPIRED", "token expired")
        return data.json(JsonArray().also { array ->
            data.stores().filter { it.get("id").asString in data.svodSubscriptions }.forEach { store ->
                array.add(store.deepCopy().apply {
                    remove("categories")
                    addProperty("type", "svod")
                    if (!has("images")) add("images", JsonArray())
                })
            }
        })
    }
}
