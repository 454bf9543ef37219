/*
 * Stand-in data of the catalogue services (catalogue, search, transactions, SVOD, TV options):
 * the catalogue read from a data file (stubs/data/catalog.json: structures, spots, contents,
 * stores, offers, the TV-options catalogue) and the state the services keep for the customer
 * (favourites, watch progress, rentals and purchases, SVOD and TV-option subscriptions). Paying
 * is refused until a test allows it.
 */
package standin

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class CatalogData(val root: JsonObject) {

    val gson = Gson()

    /** Favourite content ids, in the order they were added. */
    val favorites = CopyOnWriteArrayList<String>()

    /** Watch progress by content id: offset and duration in milliseconds, as the player reports them. */
    val progress = ConcurrentHashMap<String, Pair<Long, Long>>()

    /** Contents rented (offer id -> content id) and bought, once confirmed. */
    val rented = ConcurrentHashMap<String, String>()
    val bought = ConcurrentHashMap<String, String>()

    /** Entitlements created by a rent or purchase, waiting for their confirmation. */
    val pending = ConcurrentHashMap<String, Pair<String, String>>()

    /** Entitlements confirmed or handed out by a play call: entitlement id -> offer id. */
    val entitlements = ConcurrentHashMap<String, String>()

    /** SVOD stores the customer subscribes to. */
    val svodSubscriptions = CopyOnWriteArrayList<String>()

    /** TV options the customer subscribed to, by meta-option id. */
    val tviSubscriptions = CopyOnWriteArrayList<String>()

    /** Whether rent, purchase and option subscriptions are paid for; only a test's own call sets it. */
    @Volatile
    var paymentAccepted = false
        private set

    fun acceptPayments() = apply { paymentAccepted = true }

    fun obj(name: String): JsonObject = root.getAsJsonObject(name) ?: JsonObject()

    fun content(id: String): JsonObject? = obj("contents").getAsJsonObject(id)

    fun contents(ids: List<String>): List<JsonObject> = ids.mapNotNull { content(it) }

    fun ids(table: String, key: String): List<String> =
        obj(table).getAsJsonArray(key)?.map { it.asString }.orEmpty()

    /** A content as the list web services give it (without its offers). */
    fun item(content: JsonObject): JsonObject = content.deepCopy().also { it.remove("offers") }

    fun items(ids: List<String>): JsonArray = JsonArray().also { array -> contents(ids).forEach { array.add(item(it)) } }

    /** One page of [ids] as `{page, size, count, content}`. */
    fun page(ids: List<String>, page: Int, size: Int, name: String = "content"): JsonObject = JsonObject().apply {
        addProperty("page", page)
        addProperty("size", size)
        addProperty("count", ids.size)
        add(name, items(ids.drop(page * size).take(size)))
    }

    fun stores(): List<JsonObject> = root.getAsJsonArray("stores")?.map { it.asJsonObject }.orEmpty()

    /** Every category of every store, sub-categories included. */
    fun categories(): List<JsonObject> {
        val all = mutableListOf<JsonObject>()
        fun walk(list: JsonArray?) {
            list?.forEach { all.add(it.asJsonObject); walk(it.asJsonObject.getAsJsonArray("subcategories")) }
        }
        stores().forEach { walk(it.getAsJsonArray("categories")) }
        return all
    }

    /** A category as the store web service gives it (title, images, actionType, actionId). */
    fun category(category: JsonObject): JsonObject = category.deepCopy().also {
        it.remove("contents")
        it.remove("subcategories")
    }

    fun newEntitlement(offerId: String, contentId: String): String =
        ("ent-" + UUID.randomUUID()).also { pending[it] = offerId to contentId }

    fun offers(contentId: String): List<JsonObject> =
        content(contentId)?.getAsJsonArray("offers")?.map { it.asJsonObject }.orEmpty()

    fun contentOfOffer(offerId: String): String? = obj("contents").entrySet().firstOrNull { (id, _) ->
        offers(id).any { it.get("offerId")?.asString == offerId }
    }?.key

    fun json(element: JsonElement, status: Int = 200) = StandInResponse.json(gson.toJson(element), status)

    /** The error body of the Gaia services. */
    fun gaiaError(status: Int, internalCode: String, message: String) = StandInResponse.json(
        gson.toJson(mapOf("internalCode" to internalCode, "userMessage" to message, "userCode" to internalCode,
            "appExceptionId" to internalCode)), status)

    companion object {
        /** The catalogue of stubs/data/catalog.json. */
        fun load(file: File = File("stubs/data/catalog.json")): CatalogData =
            CatalogData(JsonParser.parseString(file.readText()).asJsonObject)
    }
}

/** The query parameter [name] as an int, or [default]. */
internal fun StandInRequest.int(name: String, default: Int) = query[name]?.toIntOrNull() ?: default
