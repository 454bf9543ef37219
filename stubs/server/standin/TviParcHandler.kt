/*
 * Stand-in for the TV-options parc service (tvi/service-parc/webservices/parc/v2/TVI/parc): the
 * options on the customer's contract, that is the options the cart stand-in accepted, with the
 * eligibility flags of the customer.
 */
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject

class TviParcHandler(private val data: CatalogData, private val cas: CasHandler) : ServiceHandler {

    override fun handle(request: StandInRequest): StandInResponse? {
        if (request.path != "/tvi/service-parc/webservices/parc/v2/TVI/parc") return null
        if (cas.loginOf(request.headers["casauthenticationtoken"]) == null) {
            return StandInResponse.json("{\"errorCode\":\"invalidToken\",\"message\":\"invalid token\",\"status\":401}", 401)
        }
        val options = data.obj("tvi").getAsJsonObject("options")
        return data.json(JsonObject().apply {
            addProperty("idResponse", "parc-" + System.nanoTime())
            addProperty("eliAro", true)
            addProperty("eliMig", false)
            addProperty("eliTv", true)
            addProperty("numberOfOptions", data.tviSubscriptions.size)
            add("pillars", JsonArray().apply {
                add(JsonObject().apply {
                    addProperty("code", "TVI")
                    add("options", JsonArray().also { array ->
                        data.tviSubscriptions.mapNotNull { options.getAsJsonObject(it) }.forEach { option ->
                            array.add(JsonObject().apply {
                                add("code", option.get("id"))
                                add("name", option.get("name"))
                                option.get("smallPicUrl")?.let { add("smallPicUrl", it) }
                                addProperty("status", "SOUSCRIPTION_EN_COURS")
                                addProperty("activationStatus", "ACTIVATED")
                            })
                        }
                    })
                })
            })
        })
    }
}
