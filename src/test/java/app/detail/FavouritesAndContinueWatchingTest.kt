/*
 * Runs against the test NormeRenApplication with one local server for the whole class, combining
 * CAS, ASC, Heimdall, rights, profile and catalogue handlers over CatalogData loaded once. The
 * server's URL goes into the base-URL property before any test runs. Each test signs in through
 * the session manager first and logs out afterwards. View models are built through their
 * factories, each in a fresh ViewModelStore with the application in the creation extras. LiveData
 * results are awaited with poll, which advances the main looper in 100 ms steps for at most
 * fifteen seconds. Assertions read both the view models and the handler-side data, so each change
 * is checked in the app and on the server.
 */
package app.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.test.core.app.ApplicationProvider
import animation.AnimationUiState
import app.deeplink2.Layout
import app.model.Outcome
import app.model2.GroupType
import app.settings.AppInfo
import app.ui2.ManageActionViewModel
import com.welvelia.android.gen8.red.NormeRenApplication
import com.welvelia.android.normeren.R
import home.HomeViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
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
 * Favourites and continue watching as the detail page and the home tab reach them through the
 * injector: the detail page's favourite button (ManageActionViewModel) adds and removes the
 * favourite on the profile, and the page's favourite flag follows it from Room; the home tab shows
 * the continue-watching rail, and the progress the player refreshes is read back from Room.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMediaDrm::class])
class FavouritesAndContinueWatchingTest {

    companion object {
        private const val LOGIN = "alice@red.fr"
        private const val PASSWORD = "Secret-1"
        private lateinit var server: StandInServer
        /**
         * The handlers read and write this data, so tests can read favourites and set progress on
         * the server side directly.
         */
        private val data = CatalogData.load()

        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Only this login and password are accepted by the server.
            val cas = CasHandler(mapOf(LOGIN to PASSWORD))
            server = StandInServer(
                cas, AscHandler(cas),
                HeimdallHandler(cas).setLines(LOGIN, listOf(HeimdallHandler.LandLine("ACTIVE", "RED", offerType = "FIBER"))),
                DaltevelRightsHandler(cas), GaiaProfilesHandler(cas).setProfiles(LOGIN, listOf(GaiaProfilesHandler.Profile("profile-1", "Alice"))),
                CatalogueHandler(data, cas)
            ).start()
            System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.close()
    }

    private val app: NormeRenApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun signIn() = runBlocking {
        // The account type passed is taken from the app's string resources.
        app.sessionManager.authenticationDataService.login(LOGIN, PASSWORD, app.getString(R.string.dalrera_account_sfr_type_red), null)
    }

    @After
    fun signOut() = runBlocking { app.sessionManager.authenticationDataService.logout(false, false) }

    /**
     * Each call gets its own ViewModelStore, so no two view models built here share a store;
     * factories that need the application find it under APPLICATION_KEY.
     */
    private fun <T : ViewModel> viewModel(factory: ViewModelProvider.Factory, type: Class<T>): T {
        val extras = MutableCreationExtras().apply { set(ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY, app) }
        return ViewModelProvider.create(ViewModelStore(), factory, extras)[type]
    }

    /** Runs the main looper until [done], for at most fifteen seconds. */
    private fun poll(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        // poll stops silently at the deadline; the caller's assertions report the failure.
        while (!done() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    /** Observes [live] until its value passes [test]. */
    private fun <T> await(live: LiveData<T>, test: (T?) -> Boolean): T? {
        var value: T? = null
        // The value is captured on every change, and poll keeps checking the latest one; if test
        // never passes, the last value seen is returned.
        live.observeForever { value = it }
        poll { test(value) }
        return value
    }

    @Test
    fun theFavouriteButtonAddsAndRemovesTheFavouriteAndThePageFollowsFromRoom() {
        val page = viewModel(ContentDetailViewModel.FACTORY, ContentDetailViewModel::class.java)
        val button = viewModel(ManageActionViewModel.getFactory(), ManageActionViewModel::class.java)
        // The flag LiveData is obtained before the add, so its later change to true and back to
        // false can be awaited.
        val favourite = page.getFavoriteState("movie-1", null, GroupType.PROVIDER)

        val added = await(button.addFavorite("movie-1", null, GroupType.PROVIDER)) { it != null }
        // The message lists every request the server received, to show which call went wrong.
        assertTrue("$added ${server.received.map { it.method + " " + it.path }}", added is Outcome.Success)
        assertEquals(listOf("movie-1"), data.favorites)
        assertEquals(true, await(favourite) { it == true })

        // the favourites are synced from the profile at most once a second
        Thread.sleep(1100)
        assertTrue(await(button.deleteFavorite("movie-1", null, GroupType.PROVIDER)) { it != null } is Outcome.Success)
        assertTrue(data.favorites.isEmpty())
        assertEquals(false, await(favourite) { it == false })
    }

    @Test
    fun theHomeTabShowsTheContinueWatchingRailAndThePlayerRefreshesTheProgressInRoom() {
        // Seeds an offset of 600 out of 5400 for movie-1 on the server side before the home tab
        // loads.
        data.progress["movie-1"] = 600L to 5400L
        val home = viewModel(HomeViewModel.factory, HomeViewModel::class.java)
        home.loadHomeAnimation()
        var rail: app.deeplink2.Rail? = null
        poll {
            // The rail is found only when the state has an animation whose layout is a feed
            // holding exactly one non-loading rail with id "spot-continue".
            rail = ((home.state.value as? AnimationUiState.HasAnimation)?.animation as? Layout.Feed)?.rails
                ?.singleOrNull { it.id == "spot-continue" }?.takeIf { !it.isLoading }
            rail != null
        }
        assertEquals(listOf("movie-1"), rail?.contents?.map { it.id })

        val page = viewModel(ContentDetailViewModel.FACTORY, ContentDetailViewModel::class.java)
        val progress = page.getContentPlurimedia("movie-1", "movie-1")
        // The refresh writes the server's progress to Room, which the LiveData from
        // getContentPlurimedia then emits; the awaited offset must be the seeded 600.
        page.updateContinueWatching()
        assertEquals(server.received.map { it.method + " " + it.path }.toString(), 600L, await(progress) { it != null }?.watchingOffset)
    }
}
