/*
 * Signs a user in against a local server and checks that HomeViewModel, built through its own
 * factory, turns the server's home structure into rails filled with their contents. The server
 * starts once for the whole class. Its sign-in, line, rights, profile and catalogue handlers all
 * share one CAS handler that holds the account, and the server's URL goes into the base-URL system
 * property before any test runs. The test polls the view model's state until a feed with no
 * loading rail appears, then checks one rail and that the home structure was requested.
 */
package animation

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.test.core.app.ApplicationProvider
import app.deeplink2.Layout
import app.settings.AppInfo
import com.welvelia.android.gen8.red.NormeRenApplication
import com.welvelia.android.normeren.R
import home.HomeViewModel
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import standin.AscHandler
import standin.CasHandler
import standin.CatalogData
import standin.CatalogueHandler
import standin.DaltevelRightsHandler
import standin.GaiaProfilesHandler
import standin.HeimdallHandler
import standin.ShadowMediaDrm
import standin.StandInServer
import java.util.concurrent.TimeUnit

/**
 * The home tab as the app builds it (HomeViewModel from the injector's catalogue services): once
 * signed in, the home structure of the stand-in catalogue is shown as its rails, each filled with
 * its spot's contents.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMediaDrm::class])
class HomeRailsTest {

    companion object {
        private const val LOGIN = "alice@red.fr"
        private const val PASSWORD = "Secret-1"
        private lateinit var server: StandInServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            val cas = CasHandler(mapOf(LOGIN to PASSWORD))
            // One CasHandler is passed to every other handler, so they all share the same login
            // and password.
            server = StandInServer(
                cas, AscHandler(cas),
                HeimdallHandler(cas).setLines(LOGIN, listOf(HeimdallHandler.LandLine("ACTIVE", "RED", offerType = "FIBER"))),
                DaltevelRightsHandler(cas), GaiaProfilesHandler(cas), CatalogueHandler(CatalogData.load(), cas)
            ).start()
            // Points the application's base URL at the local server before the test builds any
            // service.
            System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.close()
    }

    @Test
    fun homeShowsTheRailsOfTheHomeStructureWithTheirContents() {
        val app = ApplicationProvider.getApplicationContext<NormeRenApplication>()
        runBlocking {
            // Signs in through the session manager with the RED account type string from
            // resources, so the view model below works for a signed-in user.
            app.sessionManager.authenticationDataService.login(LOGIN, PASSWORD, app.getString(R.string.dalrera_account_sfr_type_red), null)
        }
        val extras = MutableCreationExtras().apply { set(ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY, app) }
        // The extras give HomeViewModel.factory the application under APPLICATION_KEY; the fresh
        // ViewModelStore keeps the instance private to this test.
        val viewModel = ViewModelProvider.create(ViewModelStore(), HomeViewModel.factory, extras)[HomeViewModel::class.java]

        viewModel.loadHomeAnimation()
        var feed: Layout.Feed? = null
        val deadline = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < deadline) {
            // Each pass advances the main looper by 200 ms. The loop stops once the state holds a
            // feed whose rails have all finished loading, or after 15 seconds.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
            feed = ((viewModel.state.value as? AnimationUiState.HasAnimation)?.animation as? Layout.Feed)
            if (feed != null && feed.rails.none { it.isLoading }) break
            Thread.sleep(20)
        }

        val rails = checkNotNull(feed).rails
        val news = rails.single { it.id == "spot-new" }
        assertEquals("Nouveautes", news.title)
        assertEquals(listOf("movie-1", "series-1", "pack-1", "movie-2"), news.contents.map { it.id })
        // Shows that the rails came from a request to the home structure endpoint.
        assertTrue(server.received.any { it.path.endsWith("/home/structure") })
    }
}
