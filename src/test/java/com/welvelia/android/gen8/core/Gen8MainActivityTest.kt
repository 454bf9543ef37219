/*
 * Runs the real main activity under Robolectric against one StandInServer shared by the whole
 * class, whose handlers are all given one CasHandler. Each test signs in through the session
 * manager before it runs and signs out after, so it starts with a signed-in customer. Compose
 * content is reached through semantics: nodes collects merged semantics nodes from every shown
 * window, tab picks the clickable node with a given label, and click invokes its OnClick action.
 * idle pumps the main looper in slices so work posted from other threads also gets run.
 */
package com.welvelia.android.gen8.core

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import app.details.ContentFipFragment
import app.settings.AppInfo
import app.state2.TopLevelDestination
import com.welvelia.android.gen8.core.app.fip.FipActivity
import com.welvelia.android.normeren.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import standin.CasHandler
import standin.DaltevelRightsHandler
import standin.GaiaProfilesHandler
import standin.HeimdallHandler
import standin.LiveChannelsHandler
import standin.ShadowMediaDrm
import standin.StandInServer
import standin.waitFor
import java.util.concurrent.TimeUnit

/**
 * The main screen as the splash screen starts it for a signed-in customer: the bottom bar opens
 * each of the five top-level destinations of the navigation graph, and a reminder's link opens the
 * FIP activity, titled with the reminder's channel.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3WindowSizeClassApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMediaDrm::class], qualifiers = "w411dp-h891dp-port")
class Gen8MainActivityTest {

    companion object {
        private const val LOGIN = "alice@red.fr"
        private const val PASSWORD = "Secret-1"
        /**
         * Set once in startServer and closed in stopServer, after every test of the class.
         */
        private lateinit var server: StandInServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Accepts exactly one login and password; each handler built next is given this
            // CasHandler.
            val cas = CasHandler(mapOf(LOGIN to PASSWORD))
            server = StandInServer(
                cas, DaltevelRightsHandler(cas), GaiaProfilesHandler(cas),
                HeimdallHandler(cas).setLines(LOGIN, listOf(HeimdallHandler.LandLine("ACTIVE", "RED", offerType = "FIBER"))),
                LiveChannelsHandler(cas).setServices(listOf(LiveChannelsHandler.Service("s42", "u42", "epg-42", "Canal 42", 42)))
            ).start()
            // Set before any test runs, so each test's application reads this server's URL.
            System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.close()
    }

    private val app: Gen8Application = ApplicationProvider.getApplicationContext()

    @Before
    fun signIn() = runBlocking {
        // login suspends, so runBlocking waits for the sign-in to end before the test body runs.
        app.sessionManager.authenticationDataService.login(LOGIN, PASSWORD, app.getString(R.string.dalrera_account_sfr_type_red), null)
    }

    /** The session store outlives the test's application: sign out so the next test starts signed out. */
    @After
    fun signOut() = runBlocking { app.sessionManager.authenticationDataService.logout(false, false) }

    @Test
    fun theBottomBarOpensEachTopLevelDestination() {
        Robolectric.buildActivity(Gen8MainActivity::class.java).setup()
        idle()

        // Visits every destination from last to first; after each click, the tab with that label
        // must report Selected.
        for (destination in TopLevelDestination.entries.reversed()) {
            val label = app.getString(destination.title)
            assertTrue("tab $label", click(label))
            idle()
            // getOrNull gives null when the property is absent, so the comparison with true fails
            // in that case too.
            assertEquals("tab $label selected", true, tab(label)?.config?.getOrNull(SemanticsProperties.Selected))
        }
    }

    @Test
    fun aFipLinkOpensTheFipActivity() {
        // notifications already allowed, so no permission request is started after the FIP activity
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        // The link's last segment matches the third value given to the LiveChannelsHandler
        // service.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("normeren://alert/reminder/epg-42"))
        val main = Robolectric.buildActivity(Gen8MainActivity::class.java, link).setup().get()
        idle()

        // The intent the main activity started, or null if it started none.
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(FipActivity::class.java.name, opened?.component?.className)
        // the reminder's channel page is titled with the channel, as the guide's page is with its programme
        val page = Robolectric.buildActivity(FipActivity::class.java, opened).setup().get()
        waitFor { page.supportFragmentManager.fragments.filterIsInstance<ContentFipFragment>().singleOrNull()?.view }
        assertEquals("Canal 42", page.supportActionBar?.title?.toString())
    }

    @Test
    fun anAlertLinkWithoutAPathOpensTheMainScreen() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("normeren://alert/"))
        val main = Robolectric.buildActivity(Gen8MainActivity::class.java, link).setup().get()
        idle()

        assertTrue(!main.isFinishing)
    }

    /**
     * Five rounds. Each round runs the main looper tasks due within 100 ms of looper time, then
     * sleeps 10 ms so other threads can post more work.
     */
    private fun idle() = repeat(5) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        Thread.sleep(10)
    }

    /**
     * Merged semantics put a tab's label text on its clickable node; each node is paired with its
     * root view.
     */
    private fun nodes(): List<Pair<View, SemanticsNode>> = WindowManagerGlobal.getInstance().windowViews
        .filter { it.isShown }.flatMap(::views).filterIsInstance<ViewRootForTest>()
        .flatMap { root -> root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true).map { root.view to it } }

    /**
     * Depth-first: the root, then each child's subtree in child order, so Compose roots nested
     * inside other views are found too.
     */
    private fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** The bottom-bar item whose label is [label]. */
    private fun tab(label: String): SemanticsNode? = nodes().map { it.second }.lastOrNull { node ->
        node.config.getOrNull(SemanticsActions.OnClick) != null &&
            node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == label } == true
    }

    /**
     * Returns false when no tab carries the label. Otherwise it returns the OnClick action's own
     * result, with a null action counting as false.
     */
    private fun click(label: String): Boolean {
        val node = tab(label) ?: return false
        return node.config[SemanticsActions.OnClick].action?.invoke() == true
    }
}
