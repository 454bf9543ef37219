/*
 * The whole stand-in backend of the start command (README): the stand-in server with every service's
 * handler, and the set-top-box stand-in, on this machine, fed with the data stubs/ ships
 * (stubs/data/backend.json: the account and its lines, the box, the channels and the programmes,
 * whose times count from now; stubs/data/catalog.json: the catalogue).
 */
package standin

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.nio.file.Files

class StandInBackend private constructor(data: JsonObject) : AutoCloseable {

    private val account = data.getAsJsonObject("account")
    val login: String = account["login"].asString
    val password: String = account["password"].asString

    private val cas = CasHandler(mapOf(login to password), appSecretRequired = false)
    private val catalog = CatalogData.load()
    private val otp = TviOtpHandler(catalog, cas)
    private val sessions = AsgardSessionHandler(cas)
    private val epg = EpgHandler(Files.createTempDirectory("standin-epg").toFile()) { server.baseUrl }
    val server: StandInServer = StandInServer(
        cas, AscHandler(cas), HeimdallHandler(cas).setLines(login, account.getAsJsonArray("lines").map { it.asJsonObject }.map {
            HeimdallHandler.LandLine(it["status"].asString, it["operator"].asString, it["offerType"]?.asString)
        }),
        DaltevelRightsHandler(cas), GaiaProfilesHandler(cas), sessions, AsgardDomainHandler(cas, sessions) { "asc-$it" },
        LiveChannelsHandler(cas).setServices(data.getAsJsonArray("channels").map { it.asJsonObject }.map {
            LiveChannelsHandler.Service(it["serviceId"].asString, it["uniqueTvServiceId"].asString, it["epgId"].asString,
                it["name"].asString, it["zappingId"].asInt)
        }),
        epg, NpvrHandler(cas::loginOf), RpvrHandler(cas::loginOf), PrivacyHandler(cas),
        CatalogueHandler(catalog, cas), SearchHandler(catalog, cas), TransactionHandler(catalog, cas), SvodHandler(catalog, cas),
        TviOptionHandler(catalog, cas), TviCartHandler(catalog, cas, otp), TviParcHandler(catalog, cas), otp,
        ConfigHandler(), CdnHandler(), UsageHandler(), FaqHandler(), AdServerHandler(), LicenseHandler(), StreamHandler(),
    )
    val baseUrl: String get() = server.baseUrl

    private val boxData = data.getAsJsonObject("box")
    private val box = BoxStandIn(host = boxData["host"].asString)

    /** The box-hosts setting that points the app at the box stand-in. */
    val boxHosts = "${box.address}=${boxData["type"].asString}"

    init {
        val now = System.currentTimeMillis() / 1000
        epg.setProgrammes(data.getAsJsonArray("programmes").map { it.asJsonObject }.mapIndexed { i, p ->
            val start = now + p["fromNowMinutes"].asLong * 60
            EpgHandler.Programme("b$i", p["channel"].asString, start, start + p["minutes"].asLong * 60, p["title"].asString)
        })
        server.start()
    }

    override fun close() {
        server.close()
        box.close()
    }

    companion object {
        fun start(file: File = File("stubs/data/backend.json")) =
            StandInBackend(JsonParser.parseString(file.readText()).asJsonObject)
    }
}
