/*
 * Checks LiveChannelsDataServiceImpl against a local StandInServer, where CasHandler signs in the
 * single test account and LiveChannelsHandler serves five services. The service fetches the list
 * with the token of LiveTestSession, stores it, and then answers queries by channel number, by
 * access and by EPG id. Each test first calls updateChannels(true) to fill the store. tearDown
 * clears the favorites before closing the server, so nothing is left behind for the next test.
 */
package app.epg.service

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.model.ApiResult
import app.model.Outcome
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.CasHandler
import standin.LiveChannelsHandler
import standin.LiveChannelsHandler.Service
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveChannelsDataServiceImplTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Only this account is known, so the session built below must sign in with exactly these
     * credentials.
     */
    private val cas = CasHandler(mapOf("user@red.fr" to "secret"), appSecretRequired = false)
    /**
     * The services are listed out of zappingId order (2, 1, 7, 5, 9). s7 has no access and s9
     * carries the "Adulte" category, so the tests can show sorting, the access filter and the
     * adult filter.
     */
    private val plan = LiveChannelsHandler(cas).setServices(listOf(
        Service("s2", "u2", "e2", "Deux", zappingId = 2),
        Service("s1", "u1", "e1", "Une", zappingId = 1),
        Service("s7", "u7", "e7", "Sept", zappingId = 7, access = false),
        Service("s5", "u5", "e5", "Cinq", zappingId = 5),
        Service("s9", "u9", "e9", "Nuit", zappingId = 9, categories = listOf("Adulte")),
    ))
    /**
     * JUnit builds a new instance for each test method, so each test gets its own started server.
     */
    private val server = StandInServer(cas, plan).start()
    /** The base-URL setting, pointed at the stand-in server. */
    private val baseUrl = server.baseUrl
    /**
     * LiveTestSession posts to cas/createToken as it is built, so it must come after the server
     * has started.
     */
    private val session = LiveTestSession(baseUrl, cas, "user@red.fr", "secret")
    /**
     * config leaves allowAdultContent at false, which is why s9 ("Adulte") never appears.
     */
    private val service = LiveChannelsDataServiceImpl(app, LiveTestSession.config(baseUrl), session)

    @After
    fun tearDown() {
        runBlocking { service.clearFavorites(true) }
        server.close()
    }

    @Test
    fun fetchesStoresAndFiltersTheServiceList() = runBlocking {
        assertTrue(service.updateChannels(true) is Outcome.Success)

        // Stored in Room in channel-number order; the "Adulte" service is dropped.
        val channels = service.getChannels(false)
        // Sorted by zappingId rather than by list order: 2, 1, 7, 5 becomes 1, 2, 5, 7, and 9 is
        // filtered out.
        assertEquals(listOf(1, 2, 5, 7), channels.map { it.getNumber() })
        // With true, s7 (access = false) is dropped as well.
        assertEquals(listOf("s1", "s2", "s5"), service.getChannels(true).map { it.id })
        assertEquals("e1", channels.first().serviceId)
        assertEquals("u2", service.fetchChannelByEpgId("u2")?.epgId)
        // The last recorded service-list request must carry the session token and "gen8", the
        // first value of the config.
        val request = server.received.last { it.path.endsWith("/service-list") }
        assertEquals(session.token, request.query["token"])
        assertEquals("gen8", request.query["app"])
    }

    @Test
    fun nextAndPreviousWalkByNumberAndWrap() = runBlocking {
        service.updateChannels(true)
        assertEquals(5, service.getNextChannel(2, true, true)?.getNumber())
        // 7 has no access: the walk skips it and wraps round to the first channel.
        assertEquals(1, service.getNextChannel(5, true, true)?.getNumber())
        assertEquals(2, service.getPreviousChannel(5, true, true)?.getNumber())
        // With null flags, 7 is not skipped, and going back from the first channel wraps to the
        // last.
        assertEquals(7, service.getPreviousChannel(1, null, null)?.getNumber())
    }

    @Test
    fun equalChannelsAreOneEntryOfASet() = runBlocking {
        service.updateChannels(true)
        val channel = service.getChannels(false).first()
        // The test expects equality, and so the set, to ignore categories.
        assertEquals(1, setOf(channel, channel.copy(categories = listOf("Cinema"))).size)
    }

    @Test
    fun expiredTokenSignsOutAndFailureBlocksRetries() = runBlocking {
        // Once the tokens have expired, the service-list call is rejected. The service reports
        // WsError and asks the session to log out once.
        cas.expireTokens()
        val result = service.updateChannels(true)
        assertTrue(result is Outcome.Failure && result.error is ApiResult.WsError)
        assertEquals(1, session.logouts)

        // A failure blocks further fetches for failureDurationValidity, unless forced.
        assertTrue(service.updateChannels() is Outcome.Success)
        // Only the first, failed call reached the server; the unforced call still reports Success.
        assertEquals(1, server.received.count { it.path.endsWith("/service-list") })
    }
}
