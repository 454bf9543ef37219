/*
 * Stand-in for the audience broker (the app's KafkaBroker report service, under "<base>broker/"):
 * it keeps every report it receives (live.apps, live.nodh, aud.apps, aud.nodh and the ?t= reports,
 * with their query parameters), and a VOD audience report (ast: the content, pos and drt: the
 * position and duration the player reached, in milliseconds) gives the catalogue data that
 * content's watch progress, which the continue-watching list follows; a position is kept only
 * with its duration (a report whose duration is 0 or unset leaves the progress as it was).
 */
package standin

import java.util.concurrent.CopyOnWriteArrayList

class BrokerHandler(private val catalog: CatalogData) : ServiceHandler {

    class Report(val kind: String, val parameters: Map<String, String>)

    /** The reports received, in order. */
    val reports = CopyOnWriteArrayList<Report>()

    override fun handle(request: StandInRequest): StandInResponse? {
        if (!request.path.startsWith("/broker/") || request.method != "GET") return null
        val kind = request.path.removePrefix("/broker/")
        if (kind !in setOf("", "live.apps", "live.nodh", "aud.apps", "aud.nodh")) return StandInResponse.notFound()
        reports.add(Report(kind, request.query))
        val content = request.query["ast"]
        val position = request.query["pos"]?.toLongOrNull()
        val duration = request.query["drt"]?.toLongOrNull()
        if (kind.startsWith("aud.") && content != null && position != null && duration != null && duration > 0) {
            catalog.progress[content] = position to duration
        }
        return StandInResponse(200, "")
    }
}
