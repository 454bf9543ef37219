/*
 * Drives LiveSessionDataServiceImpl's concurrent-stream session against AsgardSessionHandler,
 * which allows one stream per account with a 120-second TTL. AsgardDeviceDataServiceImpl uses the
 * same account to list and delete devices. State changes reach the test through the listener,
 * which puts them into `updates`, and awaitState drains that queue until a wanted state appears.
 * connectGate is the first handler; it can hold /connect requests on a latch and then returns
 * null, so the later handlers answer. Robolectric moves the main looper's clock forward to pass
 * the TTL.
 */
package app.epg.service

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.live.session.LiveSession
import app.live.session.LiveSessionAbortReason
import app.live.session.LiveSessionState
import app.model.Outcome
import com.dalrera.android.tv.live.model.Channel
import config.api.ReportObserver
import device.dataservice.AsgardDeviceDataServiceConfig
import device.dataservice.AsgardDeviceDataServiceImpl
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.AsgardDomainHandler
import standin.AsgardSessionHandler
import standin.CasHandler
import standin.ServiceHandler
import standin.StandInRequest
import standin.StandInResponse
import standin.StandInServer
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveSessionDataServiceImplTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val cas = CasHandler(mapOf("user@red.fr" to "secret"), appSecretRequired = false)
    /**
     * With maxStreams = 1, a single other open session already fills the account.
     */
    private val asgardSessions = AsgardSessionHandler(cas, maxStreams = 1, ttlSeconds = 120)
    /**
     * "asc-1" matches LiveTestSession.getDeviceId, so sessions opened by the test and by the
     * service share one key.
     */
    private val domain = AsgardDomainHandler(cas, asgardSessions) { "asc-1" }
    /** While set, the connect calls wait for it before the session stand-in answers them. */
    @Volatile private var holdConnect: CountDownLatch? = null
    private val connectGate = object : ServiceHandler {
        override fun handle(request: StandInRequest): StandInResponse? {
            // The wait is limited to 10 seconds, so an unreleased latch delays the answer but
            // cannot block it forever.
            if (request.path.endsWith("/connect")) holdConnect?.await(10, TimeUnit.SECONDS)
            return null
        }
    }
    private val server = StandInServer(connectGate, cas, asgardSessions, domain).start()
    private val session = LiveTestSession(server.baseUrl, cas, "user@red.fr", "secret")
    private val config = LiveTestSession.config(server.baseUrl)
    /**
     * Filled by the listener and read by awaitState with a timeout, so the test never blocks
     * without limit.
     */
    private val updates = LinkedBlockingQueue<LiveSession>()

    /** The concurrent-stream session as the injector builds it, with the player's listener. */
    private val liveSession = LiveSessionDataServiceImpl(config, session).apply {
        onStreamEvent(object : LiveDataListener {
            // Null updates are ignored, so every queued item is a LiveSession.
            override fun onChanged(liveSession: LiveSession?) { liveSession?.let { updates.add(it) } }
        })
    }

    /** The device list of the connected-devices screen, over the same account. */
    private val devices = AsgardDeviceDataServiceImpl(
        AsgardDeviceDataServiceConfig(server.baseUrl + "asgard/", "NormeRen/test"),
        object : device2.SessionRepository {
            override suspend fun isLoggedIn() = true
            override suspend fun getAccessToken() = session.token.orEmpty()
            override fun getOkHttpClient(shouldCheckAuthentication: Boolean) = OkHttpClient()
            override fun getReportObserver(): ReportObserver = object : ReportObserver {}
        })

    /**
     * Channel s1, EPG id e1, number 1, built with its positional constructor.
     */
    private val channel = Channel("s1", "u1", "e1", true, false, false, false, null, false, false, null, false, null,
        true, true, "Une", null, 1, listOf("Généralistes"), emptyList(), null, emptyList())

    @After
    fun tearDown() {
        liveSession.stop()
        server.close()
    }

    /**
     * Skips intermediate states and consumes them, so a later call only sees newer updates. It
     * throws when no update at all arrives within 10 seconds of the previous one.
     */
    private fun awaitState(state: LiveSessionState): LiveSession {
        while (true) {
            val next = updates.poll(10, TimeUnit.SECONDS) ?: throw AssertionError("no $state")
            if (next.liveSessionState == state) return next
        }
    }

    @Test
    fun tooManyDevicesThenDeletingOneLetsTheStreamStart() = runBlocking {
        // Another device's session on account asc-1 uses up the single allowed stream.
        asgardSessions.open("asc-1", AsgardSessionHandler.Session("tv-1", "TV salon", "tv", "gen8", "e2"))

        liveSession.onChannelSelected(channel, false)
        val aborted = awaitState(LiveSessionState.ABORTED)
        // The cast throws if the abort has any other reason.
        val reason = aborted.abortReason as LiveSessionAbortReason.MultipleConnectedDevice
        assertEquals(listOf("TV salon"), reason.devices.map { it.nameDevice })
        assertEquals(60_000L, reason.waitingDelayMs)

        // The connected-devices screen lists the account's devices and deletes the other one.
        assertEquals(listOf("tv-1"), loadDevices())
        // Deleting tv-1 frees the stream, so the second selection can connect.
        assertTrue(devices.deleteDevice("tv-1") is Outcome.Success)

        liveSession.onChannelSelected(channel, false)
        awaitState(LiveSessionState.CONNECTED)
        // Only this config's deviceId remains open on the account.
        assertEquals(setOf("device-1"), asgardSessions.sessions["asc-1"]!!.keys)
    }

    @Test
    fun accessIsVerifiedAfterTheTtlAndALostSessionStops() {
        liveSession.onChannelSelected(channel, false)
        awaitState(LiveSessionState.CONNECTED)

        // 121 seconds is one past the 120-second TTL. The access check it triggers is expected to
        // produce another CONNECTED update and exactly one verifyAccess call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121))
        awaitState(LiveSessionState.CONNECTED)
        assertEquals(1, server.received.count { it.path.endsWith("/verifyAccess") })

        // The session is removed on the server side, so the next check after the TTL fails and the
        // service stops with Failed.
        asgardSessions.close("asc-1", "device-1")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121))
        val stopped = awaitState(LiveSessionState.STOPPED)
        assertEquals(LiveSessionAbortReason.Failed, stopped.abortReason)
    }

    @Test
    fun aSessionStoppedWhileItConnectsStaysStopped() {
        // The latch is set before the selection, so the /connect request is held.
        holdConnect = CountDownLatch(1)
        liveSession.onChannelSelected(channel, false)
        val end = System.currentTimeMillis() + 10_000
        // Waits up to 10 seconds for the server to list a /connect request, then stops the session
        // while that request is held.
        while (server.received.none { it.path.endsWith("/connect") } && System.currentTimeMillis() < end) Thread.sleep(20)
        liveSession.stop()
        awaitState(LiveSessionState.STOPPED)

        // The connect answer, which comes after the stop, does not bring the session back.
        holdConnect!!.countDown()
        // Gives the late connect answer time to arrive before the check.
        Thread.sleep(2_000)
        // Looks at the whole queue, including updates that awaitState never consumed.
        assertTrue(updates.none { it.liveSessionState == LiveSessionState.CONNECTED })
    }

    /**
     * The LiveData delivers on the main looper, so the loop idles that looper repeatedly. It
     * returns the device ids of the first Success, or fails after 10 seconds.
     */
    private fun loadDevices(): List<String> {
        val result = LinkedBlockingQueue<List<String>>()
        val liveData = devices.observeDevices()
        liveData.observeForever { outcome -> (outcome as? Outcome.Success)?.let { result.add(it.value.map { d -> d.deviceId }) } }
        val end = System.currentTimeMillis() + 10_000
        while (result.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        return result.poll() ?: throw AssertionError("no devices")
    }
}
