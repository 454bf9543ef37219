package app.cast

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.ListView
import android.widget.TextView
import androidx.mediarouter.app.MediaRouteButton
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.details.ContentFipFragment
import app.model.Outcome
import app.model2.GroupType
import app.settings.AppInfo
import com.google.android.gms.cast.MediaInfo
import com.welvelia.android.gen8.core.app.fip.FipActivity
import com.welvelia.android.gen8.red.NormeRenApplication
import com.welvelia.android.normeren.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import standin.AscHandler
import standin.CasHandler
import standin.CatalogData
import standin.CastStandIn
import standin.CatalogueHandler
import standin.DaltevelRightsHandler
import standin.GaiaProfilesHandler
import standin.HeimdallHandler
import standin.ShadowMediaDrm
import standin.StandInServer
import standin.TransactionHandler
import java.util.concurrent.TimeUnit

/**
 * A VOD title cast from its content page: while a Cast session is connected, the page's play button
 * resolves the title's stream and hands it to the app's Cast view model, which builds the
 * receiver's MediaInfo, with the playback context (entitlement CustomData with the customer's
 * token, account options, the offer and store) as its customData, and loads it on the session at
 * the continue-watching offset synced from the profile. Google's Cast runtime can't run here: the
 * Cast stand-in gives the shared CastContext a session whose receiver keeps the load.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMediaDrm::class])
class CastViewModelTest {

    companion object {
        private const val LOGIN = "alice@red.fr"
        private val cas = CasHandler(mapOf(LOGIN to "Secret-1"))
        /**
         * Shared by the catalogue and transaction handlers, so the progress and payment changes
         * made in the test reach both.
         */
        private val data = CatalogData.load()
        private lateinit var server: StandInServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = StandInServer(
                cas, AscHandler(cas),
                HeimdallHandler(cas).setLines(LOGIN, listOf(HeimdallHandler.LandLine("ACTIVE", "RED", offerType = "FIBER"))),
                DaltevelRightsHandler(cas), GaiaProfilesHandler(cas).setProfiles(LOGIN, listOf(GaiaProfilesHandler.Profile("profile-1", "Alice"))),
                CatalogueHandler(data, cas), TransactionHandler(data, cas)
            ).start()
            // Set before any test builds the app's settings, so AppInfo resolves the services on
            // this server.
            System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.close()
    }

    private val app: NormeRenApplication = ApplicationProvider.getApplicationContext()

    @After
    fun tearDown() {
        CastStandIn.uninstall()
        runBlocking { app.sessionManager.authenticationDataService.logout(false, false) }
    }

    /**
     * Runs the main looper in 100 ms slices with 20 ms sleeps so background work can finish, for
     * at most 15 s. It never fails on timeout: the assertions that follow do.
     */
    private fun poll(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    /**
     * Lists root first, then every descendant depth-first, whether shown or not.
     */
    private fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Walks the root view of every window, so dialogs in their own windows, such as the Cast route
     * chooser, are included.
     */
    private fun dialogViews() = WindowManagerGlobal.getInstance().windowViews.flatMap(::views)

    @Test
    fun castsAVodFromItsContentPageWithItsEntitlementAccountAndContinueWatchingOffset() {
        // 120,000 ms watched of a 5,400,000 ms title. The load must start at 120,000 and report
        // 5,400,000 as the duration.
        data.progress["movie-1"] = 120_000L to 5_400_000L
        // Without this the rent below would not end in Outcome.Success.
        data.acceptPayments()
        val entitlement = runBlocking {
            app.sessionManager.authenticationDataService.login(LOGIN, "Secret-1", app.getString(R.string.dalrera_account_sfr_type_red), null)
            app.sessionManager.contentRepository.hasRecordings()
            app.sessionManager.storeDataService.updateStores(false)
            // the title rented and the rent confirmed, as the content page does
            val rent = app.sessionManager.transactionDataService.getCheckoutUrl("offer-m1-rent", "movie-1") as Outcome.Success
            app.sessionManager.transactionDataService.hasEntitlement("offer-m1-rent", "movie-1", rent.value)
            // The value given by the checkout is the entitlement id the receiver's customData must
            // carry.
            rent.value
        }
        // Installed after sign-in and before the page is built.
        CastStandIn.install(app)
        val intent = Intent(app, FipActivity::class.java).putExtras(FipActivity.contentIdBundle("movie-1", GroupType.PROVIDER))
        val activity = Robolectric.buildActivity(FipActivity::class.java, intent).setup().get()
        // the receiver picked in the page's Cast dialog
        poll { views(activity.window.decorView).any { it is MediaRouteButton && it.isShown } }
        views(activity.window.decorView).first { it is MediaRouteButton }.performClick()
        poll { dialogViews().any { it is TextView && it.text == CastStandIn.RECEIVER && it.isShown } }
        // The chooser has a single list, and its first row is clicked as the receiver.
        dialogViews().filterIsInstance<ListView>().single().let { it.performItemClick(it.getChildAt(0), 0, 0) }
        poll { CastStandIn.connected }
        // poll gives up silently, so this asserts that the session did connect.
        assertTrue(CastStandIn.connected)

        val page = activity.supportFragmentManager.fragments.filterIsInstance<ContentFipFragment>().single()
        // A lambda, because the details fragment and its list may not exist yet and must be looked
        // up again on each poll.
        val rows = { page.childFragmentManager.findFragmentByTag("content_details")?.view?.findViewById<RecyclerView>(R.id.fip_details_fragment_recycler) }
        // Play is pressed only once the offer has loaded and the action button is shown.
        poll { page.contentViewModel.offerLiveData.value is Outcome.Success && rows()?.findViewById<View>(R.id.action)?.isShown == true }
        rows()!!.findViewById<View>(R.id.action).performClick()
        poll { CastStandIn.loads.isNotEmpty() }

        // single() fails if play was handled more than once.
        val load = CastStandIn.loads.single()
        assertEquals(120_000L, load.currentTime)
        val media = load.mediaInfo!!
        assertEquals("https://cdn.test/movie-1.mpd", media.contentId)
        assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, media.streamType)
        // The load's customData is a JSON object whose "customData" field is itself a query-style
        // string.
        val context = media.customData!!
        val customData = context.getString("customData")
        assertTrue(customData, customData.contains("entitlementId=$entitlement&type=VOD"))
        // getToken is read after the load, so the token passed must be the same one still cached.
        assertTrue(customData, customData.contains("tokenSSO=" + runBlocking { app.sessionManager.authenticationDataService.getToken() }))
        val metadata = context.getJSONObject("contentMetadata")
        assertEquals("movie-1", metadata.getString("id"))
        assertEquals("offer-m1-rent", metadata.getString("offerId"))
        assertEquals("store-vod", metadata.getString("storeId"))
        assertEquals(5_400_000L, metadata.getLong("duration"))
        // The metadata is printed if the profile id does not match.
        assertEquals(metadata.toString(), "profile-1", metadata.getString("profileId"))
        // nothing is played on the phone meanwhile
        assertEquals(null, page.childFragmentManager.findFragmentByTag("content_playback"))
    }
}
