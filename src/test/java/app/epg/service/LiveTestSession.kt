package app.epg.service

import app.repository3.SessionRepository
import config.api.ReportObserver
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.Request
import standin.CasHandler

/**
 * The live services' session callback as the injector gives it, over the sign-in stand-in: a
 * token created with the test account's credentials, the app's OkHttp client, and a record of
 * the sign-outs the services ask for.
 */
class LiveTestSession(private val baseUrl: String, cas: CasHandler, login: String, password: String) : SessionRepository {

    var token: String? = createToken(login, password)
    var logouts = 0

    private fun createToken(login: String, password: String): String {
        val request = Request.Builder().url(baseUrl + "cas/createToken")
            .header("Authorization", Credentials.basic(login, password)).post(okhttp3.RequestBody.create(null, ByteArray(0))).build()
        val body = OkHttpClient().newCall(request).execute().use { it.body!!.string() }
        return Regex("\"token\":\"([^\"]+)\"").find(body)!!.groupValues[1]
    }

    override fun getReportObserver(): ReportObserver = object : ReportObserver {}
    override fun getHttpClient(withCache: Boolean): OkHttpClient = OkHttpClient()
    override suspend fun isSessionValid(): Boolean = token != null
    override suspend fun getSessionToken(): String = token.orEmpty()
    override suspend fun refreshSession() {}
    override fun isLoggedIn(): Boolean = token != null
    override suspend fun getProfileId(): String = "profile-1"
    override suspend fun getAccountId(): String = "account-1"
    override suspend fun getToken(): String? = token
    override suspend fun logout() { logouts++; token = null }
    override suspend fun getDeviceId(): String? = "asc-1"
    override fun isAnonymous(): Boolean = true

    companion object {
        /** The live configuration as NormeRenInjector builds it, on the base-URL setting. */
        fun config(baseUrl: String, allowAdultContent: Boolean = false) = LiveDataServiceConfig(
            "gen8", "android",
            baseUrl + "daltevel/", baseUrl + "cdn/", baseUrl + "asgard/",
            "NormeRen/test", true, allowAdultContent,
            deviceId = "device-1", deviceName = "test-device"
        )
    }
}
