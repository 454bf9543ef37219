package com.welvelia.android.gen8.core.service

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.WorkManagerImpl
import app.activityhelper.WorkScheduler
import app.settings.AppInfo
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.normeren.R
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.AndroidHost
import standin.CasHandler
import standin.DaltevelRightsHandler
import standin.EpgHandler
import standin.GaiaProfilesHandler
import standin.HeimdallHandler
import standin.ShadowMediaDrm
import standin.StandInServer
import java.io.File

/**
 * The periodic EPG worker as the splash screen schedules it for a signed-in customer, run by the
 * application's WorkManager: it downloads the EPG of the current version from the CDN, and its
 * programmes are then read from the guide's store.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMediaDrm::class])
class EpgWorkerTest {

    companion object {
        private const val LOGIN = "alice@red.fr"
        private const val PASSWORD = "Secret-1"
        private lateinit var server: StandInServer
        private val epg = EpgHandler(File(System.getProperty("java.io.tmpdir"), "epg-worker-standin")) { server.baseUrl }

        @JvmStatic
        @BeforeClass
        fun startServer() {
            val cas = CasHandler(mapOf(LOGIN to PASSWORD))
            server = StandInServer(
                cas, DaltevelRightsHandler(cas), GaiaProfilesHandler(cas),
                HeimdallHandler(cas).setLines(LOGIN, listOf(HeimdallHandler.LandLine("ACTIVE", "RED", offerType = "FIBER"))),
                epg
            ).start()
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
    fun theScheduledWorkerDownloadsTheEpg() {
        val now = System.currentTimeMillis() / 1000
        epg.setProgrammes(listOf(EpgHandler.Programme("EpgRefDiffusion::1", "e1", now - 600, now + 1200, "Journal")))
        runBlocking {
            app.sessionManager.authenticationDataService.login(LOGIN, PASSWORD, app.getString(R.string.dalrera_account_sfr_type_red), null)
        }

        WorkScheduler.scheduleWorkers(app)

        val deadline = System.currentTimeMillis() + 20_000
        while (epg.zipDownloads == 0 && System.currentTimeMillis() < deadline) {
            networkConnected()
            Thread.sleep(50)
            ShadowLooper.idleMainLooper()
        }
        assertEquals(1, epg.zipDownloads)
        // the download is imported in the same run: the programme on now is then in the guide's store
        var title: String? = null
        while (title == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(100)
            title = runBlocking { app.sessionManager.programRepository.getNowProgram("e1", checkIfEpgUpToDate = false) }?.title
        }
        assertEquals("Journal", title)
    }

    /** The work waits for a connected network: the device's network is up and validated, as its callbacks are told. */
    private fun networkConnected() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val network = connectivity.activeNetwork!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        listOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
            NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED, NetworkCapabilities.NET_CAPABILITY_TRUSTED,
            NetworkCapabilities.NET_CAPABILITY_NOT_VPN).forEach { shadowOf(capabilities).addCapability(it) }
        shadowOf(connectivity).setNetworkCapabilities(network, capabilities)
        shadowOf(connectivity).networkCallbacks.toList().forEach {
            it.onAvailable(network)
            it.onCapabilitiesChanged(network, capabilities)
        }
    }
}
