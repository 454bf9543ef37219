/*
 * Stand-in for the TV-options service (tvi/service-option): the active catalogue of TV options,
 * one option's details, and the options that hold a channel (epgId) or a store (siCodes), from
 * the "tvi" part of the catalogue data it is given. Adult options are left out unless the
 * request says adult content is supported. It needs the customer's token in the
 * casauthenticationtoken header.
 */
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject

class TviOptionHandler(private val data: CatalogData, private val cas: CasHandler) : ServiceHandler {

    override fun handle(request: StandInRequest): StandInResponse? {
        if (!request.path.startsWith("/tvi/service-option/api/rest/")) return null
        if (cas.loginOf(request.headers["casauthenticationtoken"]) == null) return error(401, "invalidToken", "invalid token")
        val adult = request.query["adultContentSupported"] == "true"
        val path = request.path.removePrefix("/tvi/service-option/api/rest/")
        return when {
            path == "v1/catalogs/active" -> answer(catalog(adult))
            path.startsWith("v1/option/") -> {
                val option = option(path.removePrefix("v1/option/"), adult) ?: return error(404, "optionNotFound", "unknown option")
                answer(option)
            }
            path == "v2/options" && request.query.containsKey("epgId") -> answer(JsonObject().apply {
                add("bouquets", options(adult) { option ->
                    option.getAsJsonArray("channels")?.any { it.asJsonObject.get("epgId").asString == request.query["epgId"] } == true
                })
            })
            path == "v2/options" && request.query.containsKey("siCodes") -> {
                val siCode = request.query["siCodes"]
                answer(JsonObject().apply {
                    val bouquets = options(adult) { option ->
                        option.getAsJsonArray("siCodes")?.any { it.asJsonObject.get("siCode").asString == siCode } == true
                    }
                    add("bouquets", bouquets)
                    bouquets.firstOrNull()?.asJsonObject?.getAsJsonArray("siCodes")
                        ?.firstOrNull { it.asJsonObject.get("siCode").asString == siCode }?.let { add("siCodeContent", it) }
                })
            }
            else -> null
        }
    }

    private fun tvi() = data.obj("tvi")

    private fun option(id: String, adult: Boolean): JsonObject? =
        tvi().getAsJsonObject("options").getAsJsonObject(id)?.takeIf { adult || it.get("adultContent")?.asBoolean != true }

    private fun options(adult: Boolean, filter: (JsonObject) -> Boolean) = JsonArray().also { array ->
        tvi().getAsJsonObject("options").entrySet().map { it.value.asJsonObject }
            .filter { (adult || it.get("adultContent")?.asBoolean != true) && filter(it) }
            .forEach { array.add(it) }
    }

    /** The catalogue with each category's option ids replaced by the options. */
    private fun catalog(adult: Boolean): JsonObject = tvi().getAsJsonObject("catalog").deepCopy().apply {
        getAsJsonArray("surCategories").forEach { surCategory ->
            surCategory.asJsonObject.getAsJsonArray("categories").forEach { category ->
                val ids = category.asJsonObject.getAsJsonArray("options").map { it.asString }
                category.asJsonObject.add("options", JsonArray().also { array -> ids.mapNotNull { option(it, adult) }.forEach { array.add(it) } })
            }
        }
    }

    private fun answer(body: JsonObject) = data.json(JsonObject().apply {
        addProperty("id", "resp-" + System.nanoTime())
        addProperty("state", "OK")
        add("data", body)
    })

    private fun error(status: Int, code: String, message: String) = tviError(data, status, code, message)
}

/** The error body of the TV-options services: `{id, state, errors: [{code, message}]}`. */
internal fun tviError(data: CatalogData, status: Int, code: String, message: String) = data.json(JsonObject().apply {
    addProperty("id", "err-" + System.nanoTime())
    addProperty("state", "KO")
    add("errors", JsonArray().apply { add(JsonObject().apply { addProperty("code", code); addProperty("message", message) }) })
}, status)
