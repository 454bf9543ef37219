/*
 * Runs GaiaWsUtils.gen8WsSuspendCall against a local StandInServer whose MenuHandler answers the
 * menu structure path, through a Retrofit service built with the app's UserAgentInterceptor. Each
 * test builds a Session fake and calls the menu structure with the common query parameters taken
 * from config and that session. It then checks three things: the request the server recorded, the
 * Outcome returned, and the session's side effects, which are the loggedOut flag and the outcomes
 * handed to its report observer. JUnit makes a new instance per test, so each test starts its own
 * server at construction and closes it in tearDown.
 */
package app.network

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.gaia.gen8.GaiaGen8DataServiceConfig
import app.model.ApiResult
import app.model.Outcome
import app.model2.AppError
import app.parc.request.RequestReport
import app.repository2.SessionRepository
import channel.dto.ChannelDto
import channel.dto.ProfileSession
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.tv.gen8.ws.animation.GaiaAnimationWebService
import config.api.ReportObserver
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import standin.ServiceHandler
import standin.StandInRequest
import standin.StandInResponse
import standin.StandInServer

/**
 * The Gaia call wrapper over the app's Retrofit service and OkHttp client as the providers build
 * them: the common query parameters, the ASCII user agent, and the error mapping.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GaiaWsUtilsTest {

    /** Answers the menu structure call from what each menu id is set to fail with. */
    private class MenuHandler : ServiceHandler {
        /**
         * A path that does not match the menu structure pattern gets null, so this handler gives
         * no answer for it.
         */
        override fun handle(request: StandInRequest): StandInResponse? {
            // matchEntire needs the whole path to match, and group 1 is the single segment between
            // "menu/" and "/structure". For example, "/gaia/api/mobile/v2/menu/home/structure"
            // yields "home".
            val menuId = Regex("/gaia/api/mobile/v2/menu/([^/]+)/structure").matchEntire(request.path)?.groupValues?.get(1)
                ?: return null
            // "expired" returns a 401 with internalCode TOKEN_EXPIRED and "limit" returns a 403
            // with appExceptionId GAIA_MAX_DEVICE. Any other id gets a body that echoes the id.
            return when (menuId) {
                "expired" -> StandInResponse.json("""{"internalCode":"TOKEN_EXPIRED","userMessage":"Session expired"}""", 401)
                "limit" -> StandInResponse.json("""{"appExceptionId":"GAIA_MAX_DEVICE","userMessage":"Too many devices"}""", 403)
                else -> StandInResponse.json("""{"id":"$menuId"}""")
            }
        }
    }

    /**
     * token is the user token carried in the ProfileSession, while getSessionToken always gives
     * the operator token "operator-token". Both end up as separate query parameters.
     */
    private class Session(var token: String) : SessionRepository {
        var loggedOut = false
        /**
         * Every outcome passed to the report observer is appended here, success or failure, so a
         * test can count reports per call.
         */
        val results = mutableListOf<Outcome<Any, ApiResult<*>>>()
        override suspend fun getSessionToken() = "operator-token"
        /**
         * The profile id is fixed at "profile-1", and it becomes the profileId query parameter
         * when withProfileId is true.
         */
        override suspend fun getUserProfile() = ProfileSession(token, "profile-1")
        override suspend fun logout() { loggedOut = true }
        override suspend fun isSessionValid() = true
        override suspend fun isOfflineMode() = false
        override suspend fun getChannelEpg(channelEpgId: String): ChannelDto? = null
        override suspend fun getReplayCatalog(replayCatalogId: String): List<ChannelDto> = emptyList()
        override fun getHttpClient(withCache: Boolean) = OkHttpClient()
        override val reportObserver = object : ReportObserver {
            override fun onEvent(event: Event) {}
            override fun <E> onReportResult(report: RequestReport, dataResult: Outcome<Any, ApiResult<E>>) {
                results.add(dataResult)
            }
        }
    }

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val server = StandInServer(MenuHandler()).start()
    /**
     * Both Gaia endpoints point at the server's "gaia/" path. The user agent holds an accented
     * character that the interceptor must turn into ASCII.
     */
    private val config = GaiaGen8DataServiceConfig("gen8", "androidtv", server.baseUrl + "gaia/", server.baseUrl + "gaia/", "Télé NormeRen/1.0", "device-1", "Box")
    /**
     * Retrofit requires a base URL ending in "/", which the "gaia/" suffix gives. The interceptor
     * on this client is what rewrites the User-Agent header.
     */
    private val service = Retrofit.Builder().baseUrl(config.endpointGaia)
        .client(OkHttpClient.Builder().addInterceptor(UserAgentInterceptor(config.wsUserAgent)).build())
        .addConverterFactory(GsonConverterFactory.create())
        .build().create(GaiaAnimationWebService::class.java)

    @After
    fun tearDown() = server.close()

    /**
     * The query parameters are built inside the lambda, with token and profile id. When the user
     * token is empty the lambda's request never reaches the server, as
     * emptyTokenAbortsBeforeAnyRequest shows.
     */
    private fun call(menuId: String, session: Session) = runBlocking {
        GaiaWsUtils.gen8WsSuspendCall(true, RequestReport("gaia_menu"), {
            service.getMenuStructure(menuId, GaiaWsUtils.buildCommonQueryParams(config, session, withToken = true, withProfileId = true))
        }, session)
    }

    @Test
    fun callCarriesTheCommonParametersAndAnAsciiUserAgent() {
        val session = Session("user-token")
        assertTrue(call("home", session) is Outcome.Success)
        val request = server.received.single()
        // "Télé" arrives as "Tele": the accent is stripped and the rest of the agent is kept.
        assertEquals("Tele NormeRen/1.0", request.headers["user-agent"])
        // operator comes from getSessionToken, while token and profileId come from the
        // ProfileSession. noTracking is sent as the string "false".
        assertEquals(mapOf("app" to "gen8", "device" to "androidtv", "operator" to "operator-token", "noTracking" to "false",
            "token" to "user-token", "profileId" to "profile-1"), request.query)
        // One call gives exactly one report to the session's observer.
        assertEquals(1, session.results.size)
    }

    @Test
    fun emptyTokenAbortsBeforeAnyRequest() {
        // An empty user token fails with an AppError whose message is "abort_empty_token".
        val result = call("home", Session(""))
        assertEquals("abort_empty_token", (((result as Outcome.Failure).error as ApiResult.AppError<*>).appError as AppError).message)
        // Nothing was received, so the abort happens before any HTTP request.
        assertTrue(server.received.isEmpty())
    }

    @Test
    fun expiredTokenLogsOutAndDeviceLimitIsItsOwnError() {
        val session = Session("user-token")
        // The 401 body is mapped to a WsError holding a CodedError that carries the server's
        // internalCode.
        val expired = (call("expired", session) as Outcome.Failure).error as ApiResult.WsError<*>
        assertEquals("TOKEN_EXPIRED", (expired.wsError as AppError.CodedError).internalCode)
        assertTrue(session.loggedOut)

        // A fresh session is used so the loggedOut flag set by the expired call cannot carry over.
        val other = Session("user-token")
        val limit = (call("limit", other) as Outcome.Failure).error as ApiResult.WsError<*>
        // GAIA_MAX_DEVICE becomes MaxDeviceError with the server's userMessage, and no logout
        // follows.
        assertEquals(AppError.MaxDeviceError("Too many devices"), limit.wsError)
        assertTrue(!other.loggedOut)
    }
}
