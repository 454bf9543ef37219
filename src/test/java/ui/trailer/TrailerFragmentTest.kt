package ui.trailer

import android.content.Intent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import app.details.ContentFipFragment
import app.glide.Ids
import app.model2.GroupType
import app.settings.AppInfo
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.welvelia.android.gen8.core.app.fip.FipActivity
import com.welvelia.android.gen8.red.NormeRenApplication
import com.welvelia.android.normeren.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.waitFor
import standin.AscHandler
import standin.CasHandler
import standin.CatalogData
import standin.CatalogueHandler
import standin.DaltevelRightsHandler
import standin.GaiaProfilesHandler
import standin.HeimdallHandler
import standin.ShadowMediaDrm
import standin.StandInServer
import standin.StreamHandler
import standin.TransactionHandler

/**
 * A content's trailer played from its detail page, as the app opens the page (FipActivity with the
 * content id): the page loads the content from the catalogue, and its "play trailer" action puts
 * the trailer player in the page's player container, which plays the content's clear trailer
 * stream from the stand-in CDN.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMediaDrm::class])
class TrailerFragmentTest {

    companion object {
        private const val LOGIN = "alice@red.fr"
        private const val PASSWORD = "Secret-1"
        private val data = CatalogData.load()
        private val streams = StreamHandler().add("trailer-1", durationSec = 10)
        private lateinit var server: StandInServer
        private lateinit var trailerUrl: String

        /** Started before the application, which reads the base-URL setting when it is created. */
        @JvmStatic
        @BeforeClass
        fun startServer() {
            val cas = CasHandler(mapOf(LOGIN to PASSWORD))
            server = StandInServer(
                cas, AscHandler(cas),
                HeimdallHandler(cas).setLines(LOGIN, listOf(HeimdallHandler.LandLine("ACTIVE", "RED", offerType = "FIBER"))),
                DaltevelRightsHandler(cas), GaiaProfilesHandler(cas), CatalogueHandler(data, cas), TransactionHandler(data, cas), streams
            ).start()
            System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
            // The movie has a clear DASH trailer on the stand-in CDN.
            trailerUrl = server.baseUrl + streams.manifestPath("trailer-1")
            data.content("movie-1")!!.add("trailers", JsonArray().apply {
                add(JsonObject().apply { addProperty("drm", "CLEAR"); addProperty("format", "dash"); addProperty("url", trailerUrl) })
            })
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
    fun playsTheTrailerOfTheContentFromItsPage() {
        val app = ApplicationProvider.getApplicationContext<NormeRenApplication>()
        runBlocking { app.sessionManager.authenticationDataService.login(LOGIN, PASSWORD, app.getString(R.string.dalrera_account_sfr_type_red), null) }
        val intent = Intent(app, FipActivity::class.java).putExtras(FipActivity.contentIdBundle("movie-1", GroupType.PROVIDER))
        val fip = Robolectric.buildActivity(FipActivity::class.java, intent).setup().get()

        val page = waitFor { fip.supportFragmentManager.fragments.filterIsInstance<ContentFipFragment>().firstOrNull()?.takeIf { it.getContentDetails() != null } }
        assertEquals(listOf(trailerUrl), page.getContentDetails()!!.trailers.map { it.url })
        // The "play trailer" button of the details under the player.
        waitFor { page.view?.findViewById<View>(Ids.watchTrailer)?.takeIf { it.isShown } }.performClick()

        val trailer = waitFor { page.childFragmentManager.fragments.filterIsInstance<TrailerFragment>().firstOrNull() }
        waitFor { trailer.getMediaPlayer()?.mediaStream?.takeIf { it.streamUri.toString() == trailerUrl } }
        assertEquals("movie-1", trailer.getCurrentStream()?.mediaContent?.id)
        waitFor { server.received.firstOrNull { it.path.endsWith(streams.manifestPath("trailer-1")) } }
    }
}
