/*
 * Stand-in for the FAQ content service (the app's FaqWebService): the FAQ document published for
 * each app package, version and consumer platform, served under the "faq/" path of the base URL
 * as {packageName}/faq/{version}/{consumer}/faq.json. The test publishes the entries.
 */
package standin

import com.google.gson.Gson
import java.util.concurrent.ConcurrentHashMap

class FaqHandler : ServiceHandler {

    /** One detail row of an entry: type "title", "description" or "button" (with its url). */
    class Detail(val type: String, val value: String, val url: String? = null)

    /** One FAQ row: a header, a static entry (static_key) or an entry with details (key). */
    class Entry(
        val header: String? = null,
        val entry: String? = null,
        val key: String? = null,
        val static_key: String? = null,
        val details: List<Detail>? = null,
    )

    private val gson = Gson()
    private val documents = ConcurrentHashMap<String, List<Entry>>()

    /** Publishes the FAQ of a package, version and consumer ("mobile" or "tv"). */
    fun publish(packageName: String, version: String, consumer: String, vararg entries: Entry) = apply {
        documents["$packageName/$version/$consumer"] = entries.toList()
    }

    override fun handle(request: StandInRequest): StandInResponse? {
        if (!request.path.startsWith("/faq/")) return null
        val parts = request.path.removePrefix("/faq/").split('/')
        // {packageName}/faq/{version}/{consumer}/faq.json
        if (request.method != "GET" || parts.size != 5 || parts[1] != "faq" || parts[4] != "faq.json") {
            return StandInResponse.notFound()
        }
        val entries = documents["${parts[0]}/${parts[2]}/${parts[3]}"] ?: return StandInResponse.notFound()
        return StandInResponse.json(gson.toJson(mapOf("entries" to entries)))
    }
}
