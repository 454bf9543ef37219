/*
 * The whole stand-in backend of the start command (README): the stand-in server with every service's
 * handler, and the set-top-box stand-ins, on this machine, fed with the data stubs/ ships
 * (stubs/data/backend.json: the account (network recorder, a finished recording, a purchase) and a second account whose recorder is
 * the box, their lines, the boxes, the channels, the radios and the programmes, whose times count from now or are
 * tonight's, and More's licences and legal notice pages on the CDN; stubs/data/catalog.json: the catalogue), and the device's decoders
 * (Decoders). Every stream the data hands out is served by the stream stand-in: the catalogue's
 * streams on the stand-in CDN (https://cdn.test/<id>.mpd), each channel's live stream, the
 * recordings; the licence stand-in grants, to a signed-in customer, an entitlement the transaction
 * stand-in handed out for the content of its offer (a catalogue stream is named after its content),
 * and the live channels of the start data.
 */
package standin

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import websocket.WebSocketFactoryImpl
import java.io.File
import java.nio.file.Files
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId

class StandInBackend private constructor(data: JsonObject) : AutoCloseable {

    private val account = data.getAsJsonObject("account")
    val login: String = account["login"].asString
    val password: String = account["password"].asString

    /** The second account, whose recorder is the box (RPVR) rather than the network recorder. */
    private val boxAccount = data.getAsJsonObject("boxAccount")
    val boxLogin: String = boxAccount["login"].asString
    val boxPassword: String = boxAccount["password"].asString

    private val cas = CasHandler(mapOf(login to password, boxLogin to boxPassword), appSecretRequired = false)
    val catalog = CatalogData.load()
    // the account's land line (HeimdallHandler's siebel id) is secured with the one-time code of the start data
    private val otp = TviOtpHandler(catalog, cas).apply {
        account.getAsJsonObject("otp")?.let { secure("siebel-$login", it["msisdn"].asString, it["code"].asString) }
    }
    private val sessions = AsgardSessionHandler(cas)
    private val domain = AsgardDomainHandler(cas, sessions) { if (it == login) account["ascId"].asString else "asc-$it" }.apply {
        account.getAsJsonArray("devices").map { it.asJsonObject }.forEach {
            addDevice(login, AsgardDomainHandler.Device(it["deviceId"].asString, it["deviceName"].asString))
        }
    }
    /** The consent service: the questions of the start data, and the answers the app sends. */
    val privacy = consents(data.getAsJsonObject("privacy"))
    private var programmes: List<EpgHandler.Programme> = emptyList()
    private val epg = EpgHandler(Files.createTempDirectory("standin-epg").toFile()) { server.baseUrl }
    val npvr = NpvrHandler(cas::loginOf)
    val rpvr = RpvrHandler(cas::loginOf).setProfile(boxLogin, Gson().fromJson(boxAccount["recorder"], RpvrHandler.Profile::class.java))
    // The recordings of the account are clear streams, as the recorders hand them out.
    private val streams = StreamHandler { id ->
        StreamHandler.Stream(STREAM_SEC, null).takeIf { id in npvr.recordingIds(login) || id in rpvr.recordingIds(boxLogin) }
    }
    private val live = LiveChannelsHandler(cas)
    private val liveStreams = mutableSetOf<String>()
    private val licences = LicenseHandler { customData, contentId ->
        cas.loginOf(customData["tokenSSO"]) != null && when (customData["type"]) {
            "LIVEOTT", "RESTART" -> contentId in liveStreams
            else -> contentId != null && catalog.entitlements[customData["entitlementId"].orEmpty()]?.let(catalog::contentOfOffer) == contentId
        }
    }
    /** The usage service, which keeps the usage reports and realtime tags it receives. */
    val usage = usage(data.getAsJsonObject("usage"))
    val server: StandInServer = StandInServer(
        cas, AscHandler(cas, mapOf(login to Gson().fromJson(account["resetMedia"], Array<AscHandler.Media>::class.java).toList())),
        HeimdallHandler(cas).setLines(login, lines(account), ascId = account["ascId"].asString).setLines(boxLogin, lines(boxAccount)),
        DaltevelRightsHandler(cas).setRights(login, Gson().fromJson(account["rights"], DaltevelRightsHandler.Rights::class.java)),
        GaiaProfilesHandler(cas).setProfiles(login, account.getAsJsonArray("profiles").map { it.asJsonObject }.map {
            GaiaProfilesHandler.Profile(it["id"].asString, it["name"].asString)
        }),
        sessions, domain,
        live, epg, npvr, rpvr, privacy,
        CatalogueHandler(catalog, cas), SearchHandler(catalog, cas),
        TransactionHandler(catalog, cas).apply { broadcasts = { id -> programmes.filter { it.plurimediaId == id } } }, SvodHandler(catalog, cas),
        TviOptionHandler(catalog, cas), TviCartHandler(catalog, cas, otp), TviParcHandler(catalog, cas), otp,
        ConfigHandler().apply {
            data.getAsJsonObject("serviceConfig").entrySet().forEach { (name, rules) ->
                setService(name, rules.asJsonArray.map { it.asJsonObject }.map {
                    ConfigHandler.Rule(it["type"].asString, it.getAsJsonArray("generation").map { g -> g.asString })
                })
            }
        },
        cdn(data.getAsJsonObject("moreInfo")), usage, faq(data.getAsJsonObject("faq")),
        AdServerHandler(), licences, streams, BrokerHandler(catalog),
    )
    val baseUrl: String get() = server.baseUrl

    private val boxData = data.getAsJsonArray("boxes").map { it.asJsonObject }
    /** An EVO box speaks the TCP line protocol; the others, the WebSocket link on their type's port. */
    val boxes = boxData.map {
        val host = it["host"].asString
        when (val type = it["type"].asString) {
            "EVO" -> BoxStandIn(host = host)
            else -> BoxWebSocketStandIn(if (type == "LABOX") WebSocketFactoryImpl.LABOX_PORT else WebSocketFactoryImpl.STB_PORT, host)
        }
    }

    /** The box-hosts setting that points the app at the box stand-ins. */
    val boxHosts = boxData.joinToString(",") { "${it["host"].asString}=${it["type"].asString}" }

    init {
        Decoders.installAac()
        // The account's purchases (offer -> content), played and downloaded from the start.
        account.getAsJsonObject("purchases")?.entrySet()?.forEach { catalog.bought[it.key] = it.value.asString }
        serve(catalog.root, STREAM_SEC)
        live.setServices(data.getAsJsonArray("channels").map { it.asJsonObject }.map {
            val stream = "live-" + it["serviceId"].asString
            liveStreams.add(stream)
            LiveChannelsHandler.Service(it["serviceId"].asString, it["uniqueTvServiceId"].asString, it["epgId"].asString,
                it["name"].asString, it["zappingId"].asInt, replayCatalogId = it["replayCatalogId"]?.asString,
                streams = listOf(LiveChannelsHandler.Stream(stream(stream, LIVE_SEC, widevine = true))), npvr = it["npvr"]?.asBoolean ?: false,
                limited = it["limited"]?.asBoolean ?: false)
        })
        val now = System.currentTimeMillis() / 1000
        programmes = data.getAsJsonArray("programmes").map { it.asJsonObject }.mapIndexed { i, p ->
            // A programme of tonight is at its time of today; the others count from now.
            val start = p["tonightAt"]?.let { LocalDate.now().atTime(LocalTime.parse(it.asString)).atZone(ZoneId.systemDefault()).toEpochSecond() }
                ?: (now + p["fromNowMinutes"].asLong * 60)
            EpgHandler.Programme("EpgRefDiffusion::b$i", p["channel"].asString, start, start + p["minutes"].asLong * 60, p["title"].asString,
                category = p["genre"]?.asString, isPrimeTime1 = p["primeTime"]?.asBoolean ?: false,
                plurimediaId = p["plurimediaId"]?.asString, subTitle = p["subtitle"]?.asString)
        }
        epg.setProgrammes(programmes)
        // The network recorder records the programmes of the guide by their reference (as the app
        // reads it from the EPG's broadcast id), its times in milliseconds; the box gives a recording
        // the reference of the one it records.
        programmes.forEach {
            npvr.addBroadcast(NpvrHandler.Broadcast(it.broadcastId.removePrefix("EpgRefDiffusion::"), it.channelId, it.title, it.start * 1000, it.end * 1000))
            rpvr.addBroadcast(RpvrHandler.Broadcast(it.broadcastId.removePrefix("EpgRefDiffusion::"), it.channelId, it.title, it.start * 1000, it.end * 1000))
        }
        // A programme marked recorded is in the account's recordings (a past one: finished, until it expires).
        data.getAsJsonArray("programmes").forEachIndexed { i, p ->
            if (p.asJsonObject["recorded"]?.asBoolean == true) npvr.record(login, "b$i")
        }
        // The radios of the live service, each stream served by the stream stand-in.
        live.setRadios(data.getAsJsonArray("radios").map { it.asJsonObject }.map {
            val id = it["id"].asString
            LiveChannelsHandler.Radio(id, it["name"].asString, it["description"].asString,
                LiveChannelsHandler.Url(it["logo"].asString), LiveChannelsHandler.Url(stream(id, it["seconds"].asInt, widevine = false)), it["position"].asInt)
        })
        server.start()
    }

    private fun lines(account: JsonObject) = account.getAsJsonArray("lines").map { it.asJsonObject }.map {
        HeimdallHandler.LandLine(it["status"].asString, it["operator"].asString, it["offerType"]?.asString)
    }

    /** The consent questions of each step of the consent flow. */
    private fun consents(steps: JsonObject) = PrivacyHandler(cas).apply {
        steps.entrySet().forEach { (parcours, step) ->
            val s = step.asJsonObject
            ask(parcours, s["title"].asString, s["header"].asString,
                *Gson().fromJson(s["questions"], Array<PrivacyHandler.Question>::class.java))
        }
    }

    /** The init-app answer: the app action, the poll thresholds and the configuration values. */
    private fun usage(answer: JsonObject) = UsageHandler().apply {
        setAction(answer.getAsJsonObject("action")["action"]?.asString ?: "")
        answer.getAsJsonObject("polls").let { setPolls(it["nps"].asInt, it["redirectToStore"].asInt) }
        answer.getAsJsonObject("configurations").entrySet().forEach { (name, values) ->
            values.asJsonObject.entrySet().forEach { (key, value) -> setConfigurationValue(name, key, value.asString) }
        }
    }

    /** The more-info pages of More (licences, legal notice) published for the app's package and version on the CDN. */
    private fun cdn(moreInfo: JsonObject) = CdnHandler().apply {
        moreInfo.getAsJsonObject("pages").entrySet().forEach { (type, html) ->
            publishMoreInfo(moreInfo["package"].asString, moreInfo["device"].asString, type, moreInfo["version"].asString,
                listOf(moreInfo["language"].asString), moreInfo["language"].asString, "$type.html", html.asString)
        }
    }

    /** The FAQ document published for the app's package. */
    private fun faq(document: JsonObject) = FaqHandler().publish(document["package"].asString, document["version"].asString,
        document["consumer"].asString, *Gson().fromJson(document["entries"], Array<FaqHandler.Entry>::class.java))

    /**
     * Serves the streams of the stand-in CDN that [element] names (https://cdn.test/<id>.mpd), for
     * the duration of the content they belong to, Widevine-protected when their drm says so, and
     * points their urls at the stream stand-in.
     */
    private fun serve(element: JsonElement, durationSec: Int) {
        if (element.isJsonArray) element.asJsonArray.forEach { serve(it, durationSec) }
        if (!element.isJsonObject) return
        val item = element.asJsonObject
        val duration = item["duration"]?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asInt ?: durationSec
        CDN.matchEntire(item["url"]?.takeIf { it.isJsonPrimitive }?.asString.orEmpty())?.let {
            item.addProperty("url", stream(it.groupValues[1], duration, item["drm"]?.asString == "WIDEVINE"))
        }
        item.entrySet().forEach { serve(it.value, duration) }
    }

    /** Serves the stream [id] and gives its url. */
    private fun stream(id: String, durationSec: Int, widevine: Boolean): String {
        streams.add(id, durationSec, id.takeIf { widevine })
        return baseUrl + streams.manifestPath(id)
    }

    override fun close() {
        server.close()
        boxes.forEach { it.close() }
    }

    companion object {
        private val CDN = Regex("https://cdn\\.test/([\\w-]+)\\.mpd")
        private const val LIVE_SEC = 4 * 3600
        /** The duration of a recording, and of a stream whose content gives none. */
        private const val STREAM_SEC = 3600

        fun start(file: File = File("stubs/data/backend.json")) =
            StandInBackend(JsonParser.parseString(file.readText()).asJsonObject)
    }
}
