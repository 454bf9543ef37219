/*
 * One server is started for the whole class, and its URL is put in the AppInfo.BASE_URL_PROPERTY
 * system property so the app talks to it. Each test signs in through the app's session manager and
 * then launches Gen8MainActivity with a VIEW intent. The VOD test polls the Compose semantics tree
 * of the activity's window for the selected tab. The web-link test reads the next activity started
 * by the main one and compares its extras with FipActivity.contentIdBundle.
 */
package app.extension

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import app.model2.GroupType
import app.settings.AppInfo
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.gen8.core.Gen8MainActivity
import com.welvelia.android.gen8.core.app.fip.FipActivity
import com.welvelia.android.normeren.R
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import standin.CasHandler
import standin.DaltevelRightsHandler
import standin.GaiaProfilesHandler
import standin.HeimdallHandler
import standin.ShadowMediaDrm
import standin.StandInServer
import java.util.concurrent.TimeUnit

/**
 * A link opening the main screen ("…://alert/vod") goes through Gen8App's deep-link effect into
 * NavController.handleDeepLink, which opens the Replay & VOD screen on its VOD tab; a web link
 * ("https://<host>/info/...") opens the content page.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3WindowSizeClassApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowMediaDrm::class], qualifiers = "w411dp-h891dp-port-xxhdpi")
class DeepLinkNavigationTest {

    companion object {
        const val LOGIN = "alice@red.fr"
        const val PASSWORD = "Secret-1"

        /**
         * Shared by all tests; set by startServer and closed by stopServer.
         */
        private lateinit var server: StandInServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Knows only LOGIN/PASSWORD, which both tests use to sign in.
            val cas = CasHandler(mapOf(LOGIN to PASSWORD))
            server = StandInServer(
                cas, DaltevelRightsHandler(cas), GaiaProfilesHandler(cas),
                HeimdallHandler(cas).setLines(LOGIN, listOf(HeimdallHandler.LandLine("ACTIVE", "RED", offerType = "FIBER")))
            ).start()
            // Set before any test builds an activity, so the app reads the server's URL.
            System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.close()
    }

    private val app: Gen8Application = ApplicationProvider.getApplicationContext()

    @Test
    fun vodLinkOpensTheReplayVodScreenOnItsVodTab() {
        // Signs in before the activity is built, with the account type taken from the app's
        // resources.
        runBlocking { app.sessionManager.authenticationDataService.login(LOGIN, PASSWORD, app.getString(R.string.dalrera_account_sfr_type_red), null) }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("normeren://alert/vod"))
        val main = Robolectric.buildActivity(Gen8MainActivity::class.java, intent).setup().get()

        var selected: List<String> = emptyList()
        // Polls for up to 10 seconds. Each pass runs 100 ms of the main looper's scheduled work,
        // then reads which tabs are selected.
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            selected = selectedTabs(main.window.decorView)
            if ("VOD" in selected) break
            Thread.sleep(20)
        }
        // the VOD tab is the selected one of the Replay & VOD screen's tab row
        assertEquals(true, "VOD" in selected)
        assertEquals(false, "Replay" in selected)
    }

    @Test
    fun webInfoLinkOpensTheContentPage() {
        runBlocking { app.sessionManager.authenticationDataService.login(LOGIN, PASSWORD, app.getString(R.string.dalrera_account_sfr_type_red), null) }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://deeplink.example/info/movie-1;universe=provider"))
        val main = Robolectric.buildActivity(Gen8MainActivity::class.java, intent).setup().get()

        // The link is handled during setup, so the content page has already been requested as the
        // next started activity.
        val next = Shadows.shadowOf(main).nextStartedActivity
        assertEquals(FipActivity::class.java.name, next.component!!.className)
        val expected = FipActivity.contentIdBundle("movie-1", GroupType.PROVIDER)
        // Every key of the expected bundle must have the same value among the launched intent's
        // extras.
        expected.keySet().forEach { assertEquals(expected.get(it), next.extras!!.get(it)) }
    }

    /** The texts of the selected tabs shown in [view]'s Compose roots. */
    private fun selectedTabs(view: View): List<String> = composeRoots(view).flatMap { root ->
        root.measureAndLayoutForTest()
        // Layout runs first so that the semantics tree is current. Merged nodes carry their
        // children's text, so a selected tab reports its label.
        root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
            .filter { it.config.getOrNull(SemanticsProperties.Selected) == true }
            .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
    }

    /**
     * Walks the view tree depth-first and collects every ViewRootForTest, one for each Compose
     * root.
     */
    private fun composeRoots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }
}
