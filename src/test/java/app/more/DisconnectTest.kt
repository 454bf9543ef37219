/*
 * Signs in through the real authentication service against a local server set up for the whole
 * class. The server accepts one login, serves rights and profiles, and reports one active fibre
 * line for that login. The test starts the main activity and invokes the disconnect refresher. It
 * then polls for up to 10 seconds, idling the main looper, until an activity start is recorded.
 * Finally it checks that the sign-in activity was started, the main activity is finishing, the
 * user state is null and the account manager holds no account of that type.
 */
package app.more

import android.accounts.AccountManager
import android.os.Looper
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.test.core.app.ApplicationProvider
import app.settings.AppInfo
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.gen8.core.Gen8MainActivity
import com.welvelia.android.gen8.core.app.account.LoginActivity
import com.welvelia.android.normeren.R
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.CasHandler
import standin.DaltevelRightsHandler
import standin.GaiaProfilesHandler
import standin.HeimdallHandler
import standin.ShadowMediaDrm
import standin.StandInServer

/**
 * "Disconnect" confirmed on the More screen: the session and the stored account are gone and the
 * sign-in screen opens.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3WindowSizeClassApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMediaDrm::class])
class DisconnectTest {

    companion object {
        /**
         * The only login and password the CAS handler accepts; the test signs in with both.
         */
        const val LOGIN = "alice@red.fr"
        const val PASSWORD = "Secret-1"

        private lateinit var server: StandInServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            val cas = CasHandler(mapOf(LOGIN to PASSWORD))
            // The line status, brand and offer type given here are what the line lookup answers
            // for this login.
            server = StandInServer(
                cas, DaltevelRightsHandler(cas), GaiaProfilesHandler(cas),
                HeimdallHandler(cas).setLines(LOGIN, listOf(HeimdallHandler.LandLine("ACTIVE", "RED", offerType = "FIBER")))
            ).start()
            // Set before any test runs, so the application's services reach this server.
            System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
        }

        /**
         * Closes the server once, after every test in the class has run.
         */
        @JvmStatic
        @AfterClass
        fun stopServer() = server.close()
    }

    private val app: Gen8Application = ApplicationProvider.getApplicationContext()

    @Test
    fun disconnectClearsTheSessionAndTheStoredAccountThenOpensSignIn() {
        val accountType = app.getString(R.string.dalrera_account_sfr_type_red)
        runBlocking { app.sessionManager.authenticationDataService.login(LOGIN, PASSWORD, accountType, null) }
        // Signing in stores exactly one account of the type, named after the login.
        assertEquals(LOGIN, AccountManager.get(app).getAccountsByType(accountType).single().name)
        val main = Robolectric.buildActivity(Gen8MainActivity::class.java).setup().get()

        // what the More screen's confirmed disconnect dialog calls
        MainActivityRefresher(main).invoke()

        // The deadline bounds the wait at 10 seconds of wall-clock time.
        val deadline = System.currentTimeMillis() + 10_000
        var next = shadowOf(main).nextStartedActivity
        // nextStartedActivity consumes the recorded start, so the loop keeps the first one it
        // finds. On timeout, next stays null and the assertion below fails.
        while (next == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            next = shadowOf(main).nextStartedActivity
        }
        assertEquals(LoginActivity::class.java.name, next?.component?.className)
        assertTrue(main.isFinishing)
        // A null user state shows that the session is gone.
        assertNull(runBlocking { app.sessionManager.authenticationDataService.getUserState() })
        assertTrue(AccountManager.get(app).getAccountsByType(accountType).isEmpty())
    }
}
