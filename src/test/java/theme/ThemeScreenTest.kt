package theme

import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import app.glide.StringResources
import app.settings.AppInfo
import app.state2.TopLevelDestination
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.gen8.core.Gen8MainActivity
import com.welvelia.android.normeren.R
import config.SingletonProvider
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
import standin.ShadowMediaDrm
import standin.StandInServer
import java.util.concurrent.TimeUnit

/**
 * The theme chosen in the More tab's settings, on the main screen of a signed-in customer: the
 * night mode the application set at start (dark) gives way to the chosen one for the whole app,
 * and the choice is stored where the application reads it at its next start.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3WindowSizeClassApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMediaDrm::class], qualifiers = "w411dp-h891dp-port")
class ThemeScreenTest {

    /**
     * Shared by every test of the class; started before any application is created and closed
     * after the last test.
     */
    companion object {
        private const val LOGIN = "alice@red.fr"
        private const val PASSWORD = "Secret-1"
        private lateinit var server: StandInServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            // One customer with an active RED fibre line; the rights and profiles handlers share
            // its CasHandler.
            val cas = CasHandler(mapOf(LOGIN to PASSWORD))
            server = StandInServer(
                cas, DaltevelRightsHandler(cas), GaiaProfilesHandler(cas),
                HeimdallHandler(cas).setLines(LOGIN, listOf(HeimdallHandler.LandLine("ACTIVE", "RED", offerType = "FIBER")))
            ).start()
            System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.close()
    }

    /**
     * Robolectric creates the application from the manifest; the cast holds only if that is a
     * Gen8Application.
     */
    private val app: Gen8Application = ApplicationProvider.getApplicationContext()

    @Test
    fun theLightThemeChosenInTheSettingsIsAppliedAndStored() {
        // Signed in before the activity starts, so it opens on the signed-in main screen instead
        // of sign-in.
        runBlocking { app.sessionManager.authenticationDataService.login(LOGIN, PASSWORD, app.getString(R.string.dalrera_account_sfr_type_red), null) }
        // Granted in advance, so the activity does not have to request it.
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        // setup() takes the activity through create, start and resume.
        Robolectric.buildActivity(Gen8MainActivity::class.java).setup()
        idle()
        // Before any choice, the night mode is still the dark one set at start.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())

        // click returns false when no matching node exists, so the message names the missing
        // element.
        assertTrue("More tab", click(app.getString(TopLevelDestination.MORE.title)))
        idle()
        assertTrue("Theme row", click(app.getString(StringResources.themeTitle)))
        idle()
        assertTrue("Light option", click(app.getString(StringResources.theme_option_light)))
        idle()

        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        // Read back from the store the application reads at start; a missing entry yields -100,
        // which fails the check.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, SingletonProvider.getService(app).getInt("settings", "night_mode", -100))
    }

    /** Robolectric draws no frames: the Compose roots are laid out as a frame would. */
    private fun idle() = repeat(5) {
        // Five rounds, each running up to 100 ms of main-looper work, then a layout of every root
        // and a 10 ms pause.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        roots().forEach { it.measureAndLayoutForTest() }
        Thread.sleep(10)
    }

    /**
     * Walks every shown window's view tree and keeps the views that are Compose roots.
     */
    private fun roots() = WindowManagerGlobal.getInstance().windowViews
        .filter { it.isShown }.flatMap(::views).filterIsInstance<ViewRootForTest>()

    /**
     * Merged semantics, so a row's text and its click action show up on one node.
     */
    private fun nodes(): List<SemanticsNode> = roots()
        .flatMap { root -> root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }

    /**
     * Depth-first: a view comes before its children, and each child's subtree before the next
     * child.
     */
    private fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** Clicks the top-most clickable thing labelled [label]. */
    private fun click(label: String): Boolean {
        // Needs both a click action and a text equal to the label; the last match is used, since
        // nodes of later windows come later.
        val node = nodes().lastOrNull { node ->
            node.config.getOrNull(SemanticsActions.OnClick) != null &&
                node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == label } == true
        } ?: return false
        // True only if the node has a click action and that action reports it handled the click.
        return node.config[SemanticsActions.OnClick].action?.invoke() == true
    }
}
