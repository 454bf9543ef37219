/*
 * Starts one local server for the whole class and points the app's base-URL property at it. Before
 * each test it clears WorkManager's two static instances by reflection. Each test clears the
 * server's request log, runs one ChannelWorker through run() and waitFor(), then checks the
 * finished state and whether any request path ended in /service-list.
 */
package com.welvelia.android.gen8.core.service

import androidx.test.core.app.ApplicationProvider
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import app.settings.AppInfo
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.normeren.R
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.AndroidHost
import standin.CasHandler
import standin.DaltevelRightsHandler
import standin.GaiaProfilesHandler
import standin.HeimdallHandler
import standin.LiveChannelsHandler
import standin.ShadowMediaDrm
import standin.StandInServer
import java.util.UUID

/**
 * The channel refresh worker as WorkManager runs it in the real application: with a customer signed
 * in it fetches the channel plan from the live backend; with nobody signed in it fails without
 * calling it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMediaDrm::class])
class ChannelWorkerTest {

    companion object {
        private const val LOGIN = "alice@red.fr"
        private const val PASSWORD = "Secret-1"
        private lateinit var server: StandInServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Every handler below is built on this same CasHandler, so all of them see the single
            // login-to-password map it was given.
            val cas = CasHandler(mapOf(LOGIN to PASSWORD))
            server = StandInServer(
                cas, DaltevelRightsHandler(cas), GaiaProfilesHandler(cas),
                HeimdallHandler(cas).setLines(LOGIN, listOf(HeimdallHandler.LandLine("ACTIVE", "RED", offerType = "FIBER"))),
                LiveChannelsHandler(cas).setServices(listOf(LiveChannelsHandler.Service("s1", "u1", "e1", "Une", zappingId = 1)))
            ).start()
            // Set in @BeforeClass, so the property is in place before any test signs in or the
            // worker makes a request.
            System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.close()
    }

    private val app: Gen8Application = ApplicationProvider.getApplicationContext()

    /**
     * The host's start of the process (AndroidHost). WorkManager is a process singleton: the next
     * getInstance binds it to this test's application.
     */
    @Before
    fun setUpWorkManager() {
        AndroidHost.start(app)
        listOf("sDelegatedInstance", "sDefaultInstance").forEach {
            WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
    }

    @Test
    fun signedInTheWorkerFetchesTheChannelPlan() {
        runBlocking {
            app.sessionManager.authenticationDataService.login(LOGIN, PASSWORD, app.getString(R.string.dalrera_account_sfr_type_red), null)
        }
        // Cleared after sign-in so the check below counts only the worker's requests, not those
        // made while logging in.
        server.received.clear()

        assertEquals(WorkInfo.State.SUCCEEDED, run())
        assertTrue(server.received.any { it.path.endsWith("/service-list") })
    }

    @Test
    fun withNobodySignedInTheWorkerFailsWithoutCallingTheBackend() {
        // The server and its request log live for the whole class, so earlier tests' requests are
        // cleared first.
        server.received.clear()

        assertEquals(WorkInfo.State.FAILED, run())
        assertTrue(server.received.none { it.path.endsWith("/service-list") })
    }

    /** Runs one ChannelWorker through WorkManager and returns its final state. */
    private fun run(): WorkInfo.State {
        val request = OneTimeWorkRequestBuilder<ChannelWorker>().build()
        val workManager = WorkManager.getInstance(app)
        workManager.enqueue(request)
        return waitFor(workManager, request.id)
    }

    private fun waitFor(workManager: WorkManager, id: UUID): WorkInfo.State {
        val deadline = System.currentTimeMillis() + 15_000
        // Polls every 50 ms for at most 15 s, idling the main looper each pass so work posted to
        // it can run. On timeout the last unfinished state is returned and the caller's
        // assertEquals fails on it. If no state was ever read, state!! throws.
        var state = workManager.getWorkInfoById(id).get()?.state
        while (state?.isFinished != true && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            org.robolectric.shadows.ShadowLooper.idleMainLooper()
            state = workManager.getWorkInfoById(id).get()?.state
        }
        return state!!
    }
}
