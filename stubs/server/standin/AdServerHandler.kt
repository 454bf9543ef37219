/*
 * Stand-in for the replay ad server (GET <base>ads/): answers each ad tag with a VAST document
 * describing the ad break it asks for: the ad's id is the tag's content id (caid), its title the
 * channel and service (csid), its duration the programme's (vdur). A tag without csid or caid is
 * answered with an empty VAST (no ad), as the ad server does for an unknown placement.
 */
package standin

import java.util.concurrent.CopyOnWriteArrayList

class AdServerHandler : ServiceHandler {

    /** The ad tags received, in order. */
    val requests = CopyOnWriteArrayList<StandInRequest>()

    override fun handle(request: StandInRequest): StandInResponse? {
        if (!request.path.startsWith("/ads") || request.method != "GET") return null
        requests.add(request)
        // The tag's parameters are split by '&' and by ';' (vdur=...;codechaine=...).
        val params = request.query.entries.flatMap { (key, value) ->
            "$key=$value".split(';').mapNotNull { p -> p.split('=', limit = 2).takeIf { it.size == 2 } }
        }.associate { it[0] to it[1] }
        val caid = params["caid"]
        val csid = params["csid"]
        val vast = if (caid == null || csid == null) {
            "<VAST version=\"3.0\"/>"
        } else {
            """<VAST version="3.0"><Ad id="$caid"><InLine><AdSystem>standin</AdSystem><AdTitle>$csid</AdTitle>""" +
                """<Creatives><Creative><Linear><Duration>${params["vdur"] ?: "0"}</Duration></Linear></Creative></Creatives>""" +
                "</InLine></Ad></VAST>"
        }
        return StandInResponse(200, vast, "text/xml")
    }
}
