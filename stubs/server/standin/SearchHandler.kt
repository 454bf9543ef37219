/*
 * Stand-in for the catalogue's search service (gaia/api/mobile/v2|v3/search): text search over
 * the titles of the catalogue data it is given, paged, and autocomplete suggestions (the titles
 * that start with, then contain, the keyword). It needs the customer's token.
 */
package standin

import com.google.gson.JsonArray

class SearchHandler(private val data: CatalogData, private val cas: CasHandler) : ServiceHandler {

    override fun handle(request: StandInRequest): StandInResponse? {
        val match = Regex("/gaia/api/mobile/v[23]/search/(text/(.+)|autocomplete/suggest)").matchEntire(request.path)
            ?: return null
        if (cas.loginOf(request.query["token"]) == null) return data.gaiaError(401, "TOKEN_EXPIRED", "token expired")
        val keyword = (match.groupValues[2].ifEmpty { request.query["keyword"].orEmpty() }).trim()
        val found = titles().filter { (_, title) -> title.contains(keyword, ignoreCase = true) }
            .sortedBy { (_, title) -> if (title.startsWith(keyword, ignoreCase = true)) 0 else 1 }
        return if (match.groupValues[2].isNotEmpty()) {
            data.json(data.page(found.map { it.first }, request.int("page", 0), request.int("size", 20)))
        } else {
            data.json(JsonArray().also { array ->
                found.map { it.second }.distinct().take(request.int("size", 10)).forEach { array.add(it) }
            })
        }
    }

    /** Searchable contents (not episodes): id and title. */
    private fun titles(): List<Pair<String, String>> = data.obj("contents").entrySet()
        .filter { it.value.asJsonObject.get("type")?.asString != "episode" }
        .map { it.key to it.value.asJsonObject.get("title").asString }
}
