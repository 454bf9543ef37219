package standin

import app.gaia.gen8.GaiaGen8DataServiceConfig
import app.parc.config.TviDataServiceConfig
import app.parc.line.Identity2
import channel.dto.ChannelDto
import channel.dto.ProfileSession
import config.api.ReportObserver
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import app.parc.callback.SessionRepository as TviSession
import app.repository2.SessionRepository as GaiaSession

/**
 * The stand-in backend of the catalogue tests: the sign-in stand-in with one customer, the
 * catalogue, search, transaction, SVOD and TV-options services over stubs/data/catalog.json, and
 * the session callbacks the injector gives the catalogue services (Gen8DataServiceCallback and
 * TviDataServiceCallback), here over a token of the sign-in stand-in.
 */
class CatalogFixture : AutoCloseable {

    val cas = CasHandler(mapOf(LOGIN to PASSWORD), appSecretRequired = false)
    val data = CatalogData.load()
    val otp = TviOtpHandler(data, cas)
    val server = StandInServer(
        cas, CatalogueHandler(data, cas), SearchHandler(data, cas), TransactionHandler(data, cas), SvodHandler(data, cas),
        TviOptionHandler(data, cas), TviCartHandler(data, cas, otp), TviParcHandler(data, cas), otp,
    ).start()
    val baseUrl = server.baseUrl

    var token: String? = createToken()
    var logouts = 0

    /** The replay channels the session knows, by replay-catalogue (store) id. */
    val replayChannels = mutableMapOf<String, List<ChannelDto>>()

    private fun createToken(): String {
        val request = Request.Builder().url(baseUrl + "cas/createToken")
            .header("Authorization", Credentials.basic(LOGIN, PASSWORD)).post(ByteArray(0).toRequestBody()).build()
        val body = OkHttpClient().newCall(request).execute().use { it.body!!.string() }
        return Regex("\"token\":\"([^\"]+)\"").find(body)!!.groupValues[1]
    }

    /** The Gaia configuration as NormeRenInjector builds it, on the base-URL setting. */
    fun gaiaConfig(seriesAndPackEnabled: Boolean = false) = GaiaGen8DataServiceConfig(
        "gen8", "android", baseUrl + "gaia/", baseUrl + "gaia-cdn/", "NormeRen/test", "device-1", "test-device",
        seriesAndPackEnabled = seriesAndPackEnabled
    )

    /** The TV-options configuration as NormeRenInjector builds it, on the base-URL setting. */
    fun tviConfig() = TviDataServiceConfig(baseUrl + "tvi/", baseUrl + "tvi-otp/", "partner-1", "pdv-1")

    /** The customer's landline as the account service gives it. */
    val landline = Identity2.LandlineIdentity("radius-1", "siebel-1", "SFR")

    val gaiaSession = object : GaiaSession {
        override suspend fun getSessionToken(): String = token.orEmpty()
        override suspend fun getUserProfile(): ProfileSession = ProfileSession(token.orEmpty(), "profile-1")
        override suspend fun logout() { logouts++; token = null }
        override suspend fun isSessionValid(): Boolean = token != null
        override suspend fun isOfflineMode(): Boolean = false
        override suspend fun getChannelEpg(channelEpgId: String): ChannelDto? = null
        override suspend fun getReplayCatalog(replayCatalogId: String): List<ChannelDto> = replayChannels[replayCatalogId].orEmpty()
        override fun getHttpClient(withCache: Boolean): OkHttpClient = OkHttpClient()
        override val reportObserver: ReportObserver = object : ReportObserver {}
    }

    val tviSession = object : TviSession {
        override val reportObserver: ReportObserver = object : ReportObserver {}
        override fun getHttpClient(withCache: Boolean): OkHttpClient = OkHttpClient()
        override suspend fun isSessionValid(): Boolean = token != null
        override suspend fun getSessionToken(): String = token.orEmpty()
    }

    /** Requests the app sent whose path ends with [suffix]. */
    fun calls(suffix: String) = server.received.filter { it.path.endsWith(suffix) }

    override fun close() = server.close()

    companion object {
        const val LOGIN = "client@red.fr"
        const val PASSWORD = "secret"
    }
}
