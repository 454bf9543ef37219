/*
 * Stand-in for the catalogue's transaction service (gaia/api/mobile/...): the offers of a content
 * with the customer's rights on them (content(s)/{ids}/options), rent and purchase of a VOD or a
 * pack, their confirmation, and the play calls that give the entitlement of an offer the customer
 * is entitled to (the player asks the licence for it). It is the billing stand-in: rent and
 * purchase are refused (unpaid) until a test's own call accepts payments
 * (CatalogData.acceptPayments); playing an offer needs a confirmed rent or purchase. It needs the
 * customer's token. A content the guide broadcasts gets an "epg" option per channel, listing its
 * broadcasts.
 */
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.UUID

class TransactionHandler(private val data: CatalogData, private val cas: CasHandler) : ServiceHandler {

    /** The guide's broadcasts of a content (by its id, the programmes' plurimedia id): its "epg" options. */
    var broadcasts: (String) -> List<EpgHandler.Programme> = { emptyList() }

    override fun handle(request: StandInRequest): StandInResponse? {
        val options = Regex("/gaia/api/mobile/v[34]/(content|contents)/([^/]+)/options").matchEntire(request.path)
        val action = Regex("/gaia/api/mobile/v2/(vod|pack|svod|replay)/(play|rent|purchase|confirm)").matchEntire(request.path)
        if (options == null && action == null) return null
        if (cas.loginOf(request.query["token"]) == null) return data.gaiaError(401, "TOKEN_EXPIRED", "token expired")
        if (options != null) {
            val ids = options.groupValues[2].split(',').filter { it.isNotEmpty() }
            return if (options.groupValues[1] == "content") {
                data.json(options(ids.first()))
            } else {
                data.json(JsonArray().also { array ->
                    ids.forEach { id -> array.add(JsonObject().apply { addProperty("productId", id); add("options", options(id)) }) }
                })
            }
        }
        val body = JsonParser.parseString(request.text).asJsonObject
        val offerId = body.get("offerContentId")?.asString.orEmpty()
        val contentId = data.contentOfOffer(offerId) ?: return data.gaiaError(404, "OFFER_NOT_FOUND", "unknown offer")
        val (kind, verb) = action!!.groupValues[1] to action.groupValues[2]
        return when (verb) {
            "rent", "purchase" -> if (!data.paymentAccepted) {
                data.gaiaError(402, "PAYMENT_REFUSED", "payment refused")
            } else {
                data.json(JsonObject().apply { addProperty("url", data.newEntitlement(offerId, contentId)) })
            }
            "confirm" -> {
                val entitlement = data.pending.remove(body.get("entitlementId")?.asString.orEmpty())
                if (entitlement != null) {
                    data.entitlements[body.get("entitlementId").asString] = offerId
                    val offer = data.offers(contentId).first { it.get("offerId").asString == offerId }
                    if (offer.get("rentingType")?.asString == "est") data.bought[offerId] = contentId else data.rented[offerId] = contentId
                }
                data.json(JsonObject().apply { addProperty("success", entitlement != null) })
            }
            else -> play(kind, offerId, contentId)
        }
    }

    private fun entitled(offerId: String, contentId: String) =
        data.rented.containsKey(offerId) || data.bought.containsKey(offerId) ||
            data.svodSubscriptions.contains(data.content(contentId)?.get("storeId")?.asString)

    private fun play(kind: String, offerId: String, contentId: String): StandInResponse {
        if (kind != "replay" && !entitled(offerId, contentId)) return data.gaiaError(403, "NOT_ENTITLED", "not entitled")
        // The entitlement the rent or purchase was confirmed with; an SVOD subscription gets one.
        val entitlement = data.entitlements.entries.firstOrNull { it.value == offerId }?.key
            ?: ("ent-" + UUID.randomUUID()).also { data.entitlements[it] = offerId }
        return data.json(JsonObject().apply { addProperty("url", entitlement) })
    }

    /** The options of a content: one per context, its offers marked with the customer's rights. */
    private fun options(contentId: String): JsonArray {
        val content = data.content(contentId) ?: return JsonArray()
        val offers = JsonArray()
        data.offers(contentId).forEach { offer ->
            val id = offer.get("offerId").asString
            offers.add(offer.deepCopy().apply {
                addProperty("inRent", data.rented.containsKey(id) || data.bought.containsKey(id))
                addProperty("subscribed", entitled(id, contentId))
                if (data.rented.containsKey(id)) {
                    addProperty("rentingEndDate", System.currentTimeMillis() + offer.get("rentalDuration").asLong * 1000)
                }
            })
        }
        return JsonArray().apply {
            add(JsonObject().apply {
                add("title", content.get("title"))
                addProperty("context", content.get("context")?.asString ?: "tvod")
                addProperty("productId", contentId)
                addProperty("storeId", content.get("storeId")?.asString.orEmpty())
                content.get("channelId")?.let { add("channelId", it) }
                add("offers", offers)
            })
            // One option per channel that broadcasts the content, with its broadcasts (times in ms).
            broadcasts(contentId).groupBy { it.channelId }.forEach { (channel, list) ->
                add(data.gson.toJsonTree(mapOf("title" to content.get("title")?.asString, "context" to "epg", "productId" to contentId,
                    "storeId" to "", "channelId" to channel, "offers" to emptyList<Any>(), "diffusionList" to list.map {
                        mapOf("id" to it.broadcastId, "title" to it.title, "startDate" to it.start * 1000,
                            "endDate" to it.end * 1000, "duration" to it.end - it.start, "isLive" to false)
                    })))
            }
        }
    }
}
