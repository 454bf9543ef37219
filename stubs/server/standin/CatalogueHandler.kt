/*
 * Stand-in for the catalogue service ("Gaia", under gaia/ with the customer's token and under
 * gaia-cdn/ without it): the home, VOD and replay structures and the menus, the spot and tile
 * contents, content details with episodes, packs and similar contents, the stores with their
 * categories and products, and the profile's favourites and continue-watching list. Everything
 * is answered from the catalogue data it is given and the favourites and progress it keeps.
 */
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class CatalogueHandler(private val data: CatalogData, private val cas: CasHandler) : ServiceHandler {

    /** Seconds the structures and spots may be kept (Cache-Control max-age). */
    var maxAge = 300

    override fun handle(request: StandInRequest): StandInResponse? {
        val path = when {
            request.path.startsWith("/gaia-cdn/") -> request.path.removePrefix("/gaia-cdn/")
            request.path.startsWith("/gaia/") -> {
                val rest = request.path.removePrefix("/gaia/")
                if (!owns(rest)) return null
                if (cas.loginOf(request.query["token"]) == null) {
                    return data.gaiaError(401, "TOKEN_EXPIRED", "token expired")
                }
                rest
            }
            else -> return null
        }
        if (!owns(path)) return null
        val parts = path.split('/')
        return profile(request, parts) ?: catalogue(request, parts)
    }

    private fun owns(path: String) = !path.contains("/search/") && !path.contains("/options") &&
        !path.matches(Regex("api/mobile/v2/(vod|svod|pack|replay)/(play|rent|purchase|confirm|customer/subscriptions)")) && path != "api/mobile/v2/profiles"

    private fun catalogue(request: StandInRequest, p: List<String>): StandInResponse? {
        val page = request.int("page", 0)
        val size = request.int("size", 20)
        return when {
            // api/{app}/mobile/{version}/{name}/structure
            p.size == 6 && p[0] == "api" && p[2] == "mobile" && p[5] == "structure" ->
                structure(data.obj("structures").getAsJsonObject(p[4]))
            match(p, "api", "mobile", "v2", "menu", null, "structure") -> structure(data.obj("menus").getAsJsonObject(p[4]))
            match(p, "api", "mobile", null, "spot", null, "content") -> spot(p[4], data.ids("spots", p[4]), 0, 100, true)
            match(p, "api", "mobile", null, "spot", null, "more") -> spot(p[4], data.ids("spots", p[4]), page, size, false)
            match(p, "api", "mobile", null, "tile", null, "content") -> {
                val tile = data.obj("tiles").getAsJsonObject(p[4]) ?: return StandInResponse.notFound()
                val ids = tile.getAsJsonArray("items").map { it.asString }
                data.json(JsonObject().apply {
                    addProperty("title", tile.get("title").asString)
                    add("items", data.items(ids.drop(page * size).take(size)))
                })
            }
            match(p, "api", "mobile", null, "spot", "favorites") -> paged("favorites", data.favorites.toList(), page, size)
            match(p, "api", "mobile", null, "spot", "continue-watching") -> paged("continue-watching", data.progress.keys.toList(), page, size)
            match(p, "api", "mobile", null, "spot", "purchases") ->
                paged("purchases", (data.rented.values + data.bought.values).distinct(), page, size)
            match(p, "api", "mobile", null, "spot", "lorvetra") -> paged("lorvetra", data.rented.values.distinct(), page, size)
            match(p, "api", "mobile", "v2", "content", null, "detail") -> {
                val content = data.content(p[4]) ?: return data.gaiaError(404, "CONTENT_NOT_FOUND", "not found")
                data.json(data.item(content).also { item ->
                    data.ids("packs", p[4]).takeIf { it.isNotEmpty() }?.let { ids -> item.add("packIds", JsonArray().also { a -> ids.forEach(a::add) }) }
                })
            }
            match(p, "api", "mobile", "v2", "content", null, "episodes") -> data.json(data.page(data.ids("episodes", p[4]), page, size))
            match(p, "api", "mobile", "v2", "content", null, "packs") -> data.json(data.page(data.ids("packs", p[4]), page, size))
            match(p, "api", "mobile", "v2", "pack", null, "movies") -> data.json(data.page(data.ids("packMovies", p[4]), page, size))
            match(p, "api", "mobile", "v2", "content", null, "similar") -> data.json(data.items(data.ids("similar", p[4])))
            p.size >= 5 && p[0] == "api" && p[3] == "stores" -> {
                val adult = p.size == 6 && p[5] == "adult"
                data.json(JsonArray().also { array ->
                    data.stores().filter { it.get("type").asString == p[4] && (it.get("adult")?.asBoolean ?: false) == adult }
                        .forEach { store ->
                            array.add(store.deepCopy().also { it.remove("categories"); it.remove("type"); it.remove("adult") })
                        }
                })
            }
            match(p, "api", "mobile", "v2", "store", null, "categories") -> {
                val store = data.stores().firstOrNull { it.get("id").asString == p[4] } ?: return StandInResponse.notFound()
                categories(store.getAsJsonArray("categories"))
            }
            match(p, "api", "mobile", "v2", "category", null, "subcategories") -> {
                val category = data.categories().firstOrNull { it.get("actionId").asString == p[4] } ?: return StandInResponse.notFound()
                categories(category.getAsJsonArray("subcategories"))
            }
            match(p, "api", "mobile", null, "category", null, "products") -> {
                val category = data.categories().firstOrNull { it.get("actionId").asString == p[4] } ?: return StandInResponse.notFound()
                val ids = category.getAsJsonArray("contents")?.map { it.asString }.orEmpty()
                data.json(data.items(ids.drop(page * size).take(size)))
            }
            else -> null
        }
    }

    /** The profile's favourites and continue-watching list. */
    private fun profile(request: StandInRequest, p: List<String>): StandInResponse? {
        if (p.size < 6 || p[3] != "profiles") return null
        return when {
            p.size == 7 && p[5] == "favorites" && request.method == "PUT" -> {
                if (data.content(p[6]) == null) return data.gaiaError(404, "CONTENT_NOT_FOUND", "not found")
                if (!data.favorites.contains(p[6])) data.favorites.add(p[6])
                StandInResponse(200, "")
            }
            p.size == 7 && p[5] == "favorites" && request.method == "DELETE" -> {
                data.favorites.remove(p[6])
                StandInResponse(200, "")
            }
            p.size == 6 && p[5] == "favorites" && request.method == "DELETE" -> {
                JsonParser.parseString(request.text).asJsonObject.getAsJsonArray("favorites")
                    .forEach { data.favorites.remove(it.asJsonObject.get("productId").asString) }
                StandInResponse(200, "")
            }
            p[5] == "favoriteIds" -> data.json(JsonArray().also { array ->
                data.favorites.forEach { id ->
                    array.add(JsonObject().apply {
                        addProperty("productId", id)
                        addProperty("universe", data.content(id)?.get("universe")?.asString ?: "provider")
                    })
                }
            })
            p[5] == "continue-watching" && request.method == "GET" -> data.json(JsonArray().also { array ->
                data.progress.forEach { (id, progress) ->
                    array.add(JsonObject().apply {
                        addProperty("id", id)
                        addProperty("watchingOffset", progress.first)
                        addProperty("duration", progress.second)
                    })
                }
            })
            p[5] == "continue-watching" && request.method == "DELETE" -> {
                JsonParser.parseString(request.text).asJsonArray.forEach { data.progress.remove(it.asString) }
                StandInResponse(200, "")
            }
            else -> null
        }
    }

    private fun structure(structure: JsonObject?): StandInResponse =
        structure?.let { data.json(it).withHeader("Cache-Control", "max-age=$maxAge") }
            ?: data.gaiaError(404, "STRUCTURE_NOT_FOUND", "not found")

    /** The definition of a spot (title, layout) in the structures and menus. */
    private fun spotDefinition(spotId: String): JsonObject? =
        (data.obj("structures").entrySet() + data.obj("menus").entrySet()).asSequence()
            .flatMap { it.value.asJsonObject.getAsJsonArray("spots")?.map { spot -> spot.asJsonObject }.orEmpty() }
            .firstOrNull { it.get("id").asString == spotId }

    private fun spot(spotId: String, ids: List<String>, page: Int, size: Int, cached: Boolean): StandInResponse {
        val definition = spotDefinition(spotId)
        val watching = definition?.get("type")?.asString == "continue-watching"
        val ownIds = if (watching) data.progress.keys.toList() else ids
        if (definition == null && ids.isEmpty()) return data.gaiaError(404, "SPOT_NOT_FOUND", "not found")
        val answer = data.json(JsonObject().apply {
            addProperty("id", spotId)
            definition?.get("title")?.let { add("title", it) }
            definition?.get("layout")?.let { add("layout", it) }
            add("items", ownIds.drop(page * size).take(size).let { if (watching) watchingItems(it) else data.items(it) })
        })
        // the continue-watching spot changes with each report: it is not to be kept
        return if (cached && !watching) answer.withHeader("Cache-Control", "max-age=$maxAge") else answer
    }

    private fun paged(id: String, ids: List<String>, page: Int, size: Int) = data.json(JsonObject().apply {
        addProperty("id", id)
        add("items", ids.drop(page * size).take(size).let { if (id == "continue-watching") watchingItems(it) else data.items(it) })
    })

    /** Continue-watching items: each content with the position and duration last reported for it. */
    private fun watchingItems(ids: List<String>) = data.items(ids).onEach { element ->
        val item = element.asJsonObject
        data.progress[item.get("id").asString]?.let { (offset, duration) ->
            item.addProperty("type", "continue_watching")
            item.addProperty("watchingOffset", offset)
            item.addProperty("duration", duration)
        }
    }

    private fun categories(list: JsonArray?) =
        data.json(JsonArray().also { array -> list?.forEach { array.add(data.category(it.asJsonObject)) } })

    private fun match(parts: List<String>, vararg pattern: String?): Boolean =
        parts.size == pattern.size && pattern.indices.all { pattern[it] == null || pattern[it] == parts[it] }
}
