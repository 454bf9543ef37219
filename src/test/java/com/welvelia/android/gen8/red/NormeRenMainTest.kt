package com.welvelia.android.gen8.red

import android.content.Intent
import android.net.Uri
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.settings.AppInfo
import com.welvelia.android.gen8.core.Gen8MainActivity
import com.welvelia.android.gen8.core.app.account.LoginActivity
import com.welvelia.android.normeren.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import standin.AscHandler
import standin.CasHandler
import standin.DaltevelRightsHandler
import standin.GaiaProfilesHandler
import standin.HeimdallHandler
import standin.ShadowMediaDrm
import standin.StandInServer
import java.util.concurrent.TimeUnit

/**
 * The launcher as the system starts it, through the real application: with nobody signed in the
 * splash screen ends on the sign-in screen, carrying the deep link it was opened with; with a
 * customer signed in it schedules the refresh workers and ends on the main screen.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3WindowSizeClassApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMediaDrm::class])
class NormeRenMainTest {

    companion object {
        private const val LOGIN = "alice@red.fr"
        private const val PASSWORD = "Secret-1"
        private lateinit var server: StandInServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            val cas = CasHandler(mapOf(LOGIN to PASSWORD))
            server = StandInServer(
                cas,
                AscHandler(cas),
                HeimdallHandler(cas).setLines(LOGIN, listOf(HeimdallHandler.LandLine("ACTIVE", "RED", offerType = "FIBER"))),
                DaltevelRightsHandler(cas),
                GaiaProfilesHandler(cas)
            ).start()
            System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.close()
    }

    /** The session store outlives the test's application: sign out so the next test starts signed out. */
    @After
    fun signOut() = runBlocking {
        ApplicationProvider.getApplicationContext<NormeRenApplication>().sessionManager.authenticationDataService.logout(false, false)
    }

    @Test
    fun nobodySignedInGoesToLoginWithTheDeepLink() {
        val link = Uri.parse("normeren://alert/store/s1")
        val splash = Robolectric.buildActivity(NormeRenMain::class.java, Intent(Intent.ACTION_VIEW, link)).setup()

        val next = nextScreen(splash)

        assertEquals(LoginActivity::class.java.name, next?.component?.className)
        assertEquals(link, next?.data)
        assertTrue(splash.get().isFinishing)
    }

    @Test
    fun signedInGoesToTheMainScreenWithTheWorkersScheduled() {
        val app = ApplicationProvider.getApplicationContext<NormeRenApplication>()
        runBlocking {
            app.sessionManager.authenticationDataService.login(LOGIN, PASSWORD, app.getString(R.string.dalrera_account_sfr_type_red), null)
        }
        val splash = Robolectric.buildActivity(NormeRenMain::class.java).setup()

        val next = nextScreen(splash)

        assertEquals(Gen8MainActivity::class.java.name, next?.component?.className)
        for (worker in listOf("channel_worker_tag", "epg_worker_tag")) {
            val state = WorkManager.getInstance(app).getWorkInfosForUniqueWork(worker).get().single().state
            assertEquals(WorkInfo.State.ENQUEUED, state)
        }
        // the main screen starts from the splash screen's intent
        val main = Robolectric.buildActivity(Gen8MainActivity::class.java, next).setup()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertFalse(main.get().isFinishing)
    }

    /** Runs the splash screen until it starts the next one: the DRM probe answers off the main thread, the 3 s countdown ends it. */
    private fun nextScreen(splash: ActivityController<NormeRenMain>): Intent? {
        var next: Intent? = null
        val deadline = System.currentTimeMillis() + 15_000
        while (next == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
            next = shadowOf(splash.get()).nextStartedActivity
            if (next == null) Thread.sleep(20)
        }
        return next
    }
}
