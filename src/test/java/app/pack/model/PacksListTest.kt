/*
 * Loads the packs holding a movie through PacksViewModel, with one local server that the whole
 * class shares. The server's handlers all use one CasHandler that knows a single login. Each test
 * logs in through the application's session manager, fetches the movie's details from the content
 * repository, and passes them to loadPacks. It then idles the main looper until the ui state lists
 * the packs.
 */
package app.pack.model

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.test.core.app.ApplicationProvider
import app.model.Outcome
import app.model2.GroupType
import app.settings.AppInfo
import com.welvelia.android.gen8.red.NormeRenApplication
import com.welvelia.android.normeren.R
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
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
 * The packs list of a content's detail page, as FipActivity's packs fragment loads it: the details
 * of a movie name the packs holding it, which are listed with their titles.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMediaDrm::class])
class PacksListTest {

    companion object {
        private const val LOGIN = "alice@red.fr"
        private const val PASSWORD = "Secret-1"
        /**
         * The server is started once per class and shared by every test, so it must be running
         * before the application reads the base URL.
         */
        private lateinit var server: StandInServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            // The CAS handler accepts only this login and password, and the same instance is
            // passed to every other handler.
            val cas = CasHandler(mapOf(LOGIN to PASSWORD))
            server = StandInServer(
                cas, AscHandler(cas),
                HeimdallHandler(cas).setLines(LOGIN, listOf(HeimdallHandler.LandLine("ACTIVE", "RED", offerType = "FIBER"))),
                DaltevelRightsHandler(cas), GaiaProfilesHandler(cas), CatalogueHandler(CatalogData.load(), cas)
            ).start()
            System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.close()
    }

    @Test
    fun theDetailsOfAMovieListThePacksHoldingIt() {
        val app = ApplicationProvider.getApplicationContext<NormeRenApplication>()
        runBlocking { app.sessionManager.authenticationDataService.login(LOGIN, PASSWORD, app.getString(R.string.dalrera_account_sfr_type_red), null) }
        // The cast throws if the details call failed, so a login or catalogue problem shows up
        // here.
        val details = (runBlocking { app.sessionManager.contentRepository.getContentDetails("movie-1", GroupType.PROVIDER) } as Outcome.Success).value
        val extras = MutableCreationExtras().apply { set(ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY, app) }
        // The ViewModel is built through its FACTORY with the application in the creation extras,
        // as a fragment's provider would supply it.
        val packs = ViewModelProvider.create(ViewModelStore(), PacksViewModel.FACTORY, extras)[PacksViewModel::class.java]

        packs.loadPacks(details)
        // This polls for up to 15 s. Each round idles the main looper by 100 ms and sleeps 20 ms
        // so background work can post its state.
        val deadline = System.currentTimeMillis() + 15_000
        while (packs.uiState.value !is PacksUiState.Packs && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }

        // If the deadline passed without a Packs state, this cast fails.
        val shown = packs.uiState.value as PacksUiState.Packs
        assertEquals(listOf("Coffret Aventure"), shown.packs.map { it.getTitle() })
    }
}
