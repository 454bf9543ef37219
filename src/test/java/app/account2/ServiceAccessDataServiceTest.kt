/*
 * Signs a RED customer in through the application's session manager and asks its service-access
 * data service whether renting and buying are open, after the rules for the rentPurchase service
 * have been set on the local server. The server and its ConfigHandler live in the companion, so
 * one server serves every test, and each test overwrites the rule it needs before calling
 * rentPurchaseAccess. That helper signs in again on every call, and the @After sign-out clears the
 * kept rules, so each test reads its own rules.
 */
package app.account2

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.test.core.app.ApplicationProvider
import app.deeplink2.AccessState
import app.settings.AppInfo
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.normeren.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.CasHandler
import standin.ConfigHandler
import standin.ConfigHandler.Rule
import standin.DaltevelRightsHandler
import standin.GaiaProfilesHandler
import standin.HeimdallHandler
import standin.ShadowMediaDrm
import standin.StandInServer

/**
 * The rights gate the other parts ask before a rent or purchase, as the application's injector
 * builds it, for a signed-in RED customer: the remote rules of the "rentPurchase" service decide.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3WindowSizeClassApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMediaDrm::class])
class ServiceAccessDataServiceTest {

    companion object {
        const val LOGIN = "alice@red.fr"
        const val PASSWORD = "Secret-1"

        /**
         * The running server shares this handler, so setService in a test changes what the next
         * rules request returns.
         */
        private val config = ConfigHandler()
        private lateinit var server: StandInServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            val cas = CasHandler(mapOf(LOGIN to PASSWORD))
            server = StandInServer(
                cas, config, DaltevelRightsHandler(cas), GaiaProfilesHandler(cas),
                HeimdallHandler(cas).setLines(LOGIN, listOf(HeimdallHandler.LandLine("ACTIVE", "RED", offerType = "FIBER")))
            ).start()
            System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.close()
    }

    private val app: Gen8Application = ApplicationProvider.getApplicationContext()

    /** The service rules are kept for a day: sign out as the app does, which forgets them, so each test reads its own. */
    @After
    fun signOut() = runBlocking { app.sessionManager.logout(false, false) }

    private fun rentPurchaseAccess(): AccessState = runBlocking {
        // Signs in again on each call, since every test signs out in its @After hook.
        app.sessionManager.authenticationDataService.login(LOGIN, PASSWORD, app.getString(R.string.dalrera_account_sfr_type_red), null)
        // isOnRent and isOnSell are both true for every check in this class.
        app.sessionManager.serviceAccessDataService.getRentPurchaseServiceAccess(app, isOnRent = true, isOnSell = true)
    }

    @Test
    fun anAuthorizedLineMayRentAndBuy() {
        // The account's land line with operator RED matches this authorized rule, so access is
        // Open.
        config.setService("rentPurchase", authorized = listOf(Rule("RED", listOf("LANDLINE"))))
        assertEquals(AccessState.Open, rentPurchaseAccess())
    }

    @Test
    fun aBlockedLineIsRefusedWithTheOfferMessage() {
        // The same line now matches only a blocked rule, so the refusal carries the blocked
        // message from the application's resources.
        config.setService("rentPurchase", authorized = emptyList(), blocked = listOf(Rule("RED", listOf("LANDLINE"))))
        assertEquals(
            AccessState.NotAuthorized(app.getString(R.string.rent_purchase_service_access_blocked_message)),
            rentPurchaseAccess()
        )
    }
}
