/*
 * Stand-in for the live service-plan service (daltevel-service-plan, under "<base>daltevel/"): the
 * channel list (public/v2/service-list, with or without a revisionId), the restart streams of a
 * programme (public/api/streams/v2/restart) and the radios (public/v1/radios). It answers from the
 * channels and radios it is given; a token that the sign-in stand-in does not know is refused with
 * TOKEN_EXPIRED.
 */
package standin

import com.google.gson.Gson
import java.util.concurrent.CopyOnWriteArrayList

class LiveChannelsHandler(private val cas: CasHandler? = null) : ServiceHandler {

    data class Stream(val url: String, val format: String = "dash", val drm: String? = "WIDEVINE")

    /** One service of the plan, in the JSON shape of the app's ChannelIxreVo. */
    data class Service(
        val serviceId: String,
        val uniqueTvServiceId: String,
        val epgId: String,
        val name: String,
        val zappingId: Int,
        val access: Boolean = true,
        val streamAvailable: Boolean = true,
        val limited: Boolean = false,
        val startOver: Boolean = false,
        val startOverId: String? = null,
        /** The replay store whose contents the channel broadcasts. */
        val replayCatalogId: String? = null,
        val adult: Boolean = false,
        val categories: List<String>? = listOf("Généralistes"),
        val streams: List<Stream>? = listOf(Stream("http://127.0.0.1/live/$serviceId.mpd")),
        val revisionId: String? = null,
        val npvr: Boolean = false,
    )

    /** One radio, in the JSON shape of the app's RadioIxreVo. */
    data class Radio(val id: String, val name: String, val description: String, val logo: Url, val stream: Url, val position: Int)
    data class Url(val url: String)

    private val services = CopyOnWriteArrayList<Service>()
    private val radios = CopyOnWriteArrayList<Radio>()
    private val gson = Gson()

    fun setServices(list: List<Service>) = apply { services.clear(); services.addAll(list) }

    fun setRadios(list: List<Radio>) = apply { radios.clear(); radios.addAll(list) }

    override fun handle(request: StandInRequest): StandInResponse? {
        if (request.method != "GET") return null
        return when (request.path) {
            "$PREFIX/public/v2/service-list" -> authorized(request) {
                val revision = request.query["revisionId"]
                val listed = services.filter { revision == null || it.revisionId == revision }
                    // Adult services are sent only to apps that say they support them.
                    .filter { !it.adult || request.query["adultContentSupported"] == "true" }
                StandInResponse.json(gson.toJson(listed))
            }
            "$PREFIX/public/api/streams/v2/restart" -> authorized(request) {
                val service = services.firstOrNull { it.startOver && it.startOverId == request.query["startOverId"] }
                val start = request.query["startTimestamp"]?.toLongOrNull()
                if (service == null || start == null) {
                    StandInResponse.json("{\"internalCode\":\"UNKNOWN_START_OVER\"}", 404)
                } else {
                    val end = request.query["endTimestamp"]?.toLongOrNull() ?: (start + 3_600_000L)
                    val streams = service.streams.orEmpty().map { it.copy(url = it.url + "?start=$start") }
                    StandInResponse.json(gson.toJson(mapOf("streams" to streams, "startTimestamp" to start, "endTimestamp" to end)))
                }
            }
            "$PREFIX/public/v1/radios" -> StandInResponse.json(gson.toJson(mapOf("radios" to radios)))
            else -> null
        }
    }

    private fun authorized(request: StandInRequest, answer: () -> StandInResponse): StandInResponse {
        if (request.query["app"].isNullOrEmpty() || request.query["device"].isNullOrEmpty()) {
            return StandInResponse.json("{\"internalCode\":\"MISSING_PARAMETER\"}", 400)
        }
        val token = request.query["token"]
        if (cas != null && token != null && cas.loginOf(token) == null) {
            return StandInResponse.json("{\"internalCode\":\"TOKEN_EXPIRED\",\"userMessage\":\"expired\"}", 401)
        }
        return answer()
    }

    companion object {
        const val PREFIX = "/daltevel/daltevel-service-plan"
    }
}
