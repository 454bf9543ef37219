/*
 * Drives the Search tab of the real main activity through Compose semantics. Requests go to a
 * local HTTP server started once for the class, whose base URL the app reads from a system
 * property. Each test signs in, taps the Search tab, and types through the query field's semantics
 * actions. `waitFor` then polls the semantics tree and the server's received requests until the
 * expected node and request are both there. Activities the app starts are collected in `started`
 * to find the FIP launch.
 */
package search

import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import app.settings.AppInfo
import com.dalrera.android.tv.gen8.model.Content
import com.welvelia.android.gen8.core.Gen8MainActivity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import standin.AscHandler
import standin.CasHandler
import standin.CatalogData
import standin.CatalogueHandler
import standin.DaltevelRightsHandler
import standin.GaiaProfilesHandler
import standin.HeimdallHandler
import standin.SearchHandler
import standin.ShadowMediaDrm
import standin.StandInServer
import java.util.concurrent.TimeUnit

/**
 * The Search tab of the main screen: typing asks the search service for suggestions, a suggestion
 * runs the text search, whose query is then kept in the Room history, and a result opens its FIP;
 * a word submitted with the keyboard's search key runs the text search too.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3WindowSizeClassApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMediaDrm::class], qualifiers = "w411dp-h891dp-port")
class SearchScreenTest {

    /**
     * One server is shared by every test of the class. It holds one account with an active fibre
     * landline.
     */
    companion object {
        private const val LOGIN = "alice@red.fr"
        private const val PASSWORD = "Secret-1"
        private lateinit var server: StandInServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            val cas = CasHandler(mapOf(LOGIN to PASSWORD))
            val data = CatalogData.load()
            server = StandInServer(
                cas, AscHandler(cas),
                HeimdallHandler(cas).setLines(LOGIN, listOf(HeimdallHandler.LandLine("ACTIVE", "RED", offerType = "FIBER"))),
                DaltevelRightsHandler(cas), GaiaProfilesHandler(cas), CatalogueHandler(data, cas), SearchHandler(data, cas)
            ).start()
            // Set before any activity starts, so the app builds its clients on the local server.
            System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.close()
    }

    /**
     * The test application must be a `NormeRenApplication`, or this cast fails.
     */
    private val app: NormeRenApplication = ApplicationProvider.getApplicationContext()

    /**
     * Signs out after each test so the next one starts from a fresh sign-in.
     */
    @After
    fun signOut() = runBlocking { app.sessionManager.authenticationDataService.logout(false, false) }

    @Test
    fun suggestionRunsTheSearchKeptInHistoryAndAResultOpensItsFip() {
        // Blocks until sign-in completes, so the main activity starts signed in.
        runBlocking { app.sessionManager.authenticationDataService.login(LOGIN, PASSWORD, app.getString(R.string.dalrera_account_sfr_type_red), null) }
        val main = Robolectric.buildActivity(Gen8MainActivity::class.java).setup().get()
        click(waitFor { clickable(app.getString(R.string.nav_search)) })

        type("voy")
        click(waitFor { clickable("Le Grand Voyage") })
        // Typing "voy" must have sent an autocomplete request with that keyword.
        assertTrue(server.received.any { it.path.endsWith("/search/autocomplete/suggest") && it.query["keyword"] == "voy" })

        // the suggestion ran the text search, whose result card (its image, described by the title) opens the content
        val result = waitFor {
            // Looks for a clickable node whose description contains the title. It is accepted only
            // once the server has received the text search, so a card from another query does not
            // count.
            nodes().firstOrNull { node ->
                node.config.getOrNull(SemanticsActions.OnClick) != null &&
                    node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains("Le Grand Voyage")
            }?.takeIf { server.received.any { it.path.endsWith("/search/text/Le Grand Voyage") } }
        }
        click(result)
        val fip = waitFor {
            // Each `nextStartedActivity` call removes one intent, so all of them are drained into
            // `started` and kept across polls.
            generateSequence { shadowOf(main).nextStartedActivity }.forEach { started.add(it) }
            started.firstOrNull { it.component?.className == FipActivity::class.java.name }
        }
        // The FIP receives the clicked content under the "bkp_content" extra, here with id
        // "movie-1".
        assertEquals("movie-1", fip.extras?.getParcelable<Content>("bkp_content")?.id)

        // an empty query shows the history, from Room
        type("")
        // The query must show as a clickable entry again, next to the history heading.
        waitFor { clickable("Le Grand Voyage")?.takeIf { texts().contains(app.getString(R.string.search_history)) } }
    }

    @Test
    fun aWordSubmittedWithTheSearchKeyListsItsResults() {
        runBlocking { app.sessionManager.authenticationDataService.login(LOGIN, PASSWORD, app.getString(R.string.dalrera_account_sfr_type_red), null) }
        Robolectric.buildActivity(Gen8MainActivity::class.java).setup()
        click(waitFor { clickable(app.getString(R.string.nav_search)) })

        type("voyage")
        // The query field is the node that offers an IME action. Invoking it stands for the
        // keyboard's search key.
        val field = nodes().first { it.config.getOrNull(SemanticsActions.OnImeAction) != null }
        field.config[SemanticsActions.OnImeAction].action!!.invoke()
        idle()

        // the text search of the typed word lists its result card (its image, described by the title)
        waitFor {
            nodes().firstOrNull { node ->
                node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains("Le Grand Voyage")
            }?.takeIf { server.received.any { it.path.endsWith("/search/text/voyage") } }
        }
    }

    /** Taps the query field, as the user does before typing, then types [text]. */
    private fun type(text: String) {
        // The query field is found as the node that accepts `SetText`.
        val field = waitFor { nodes().firstOrNull { it.config.getOrNull(SemanticsActions.SetText) != null } }
        // Focus is requested first, as a tap would do, before the text is set.
        field.config[SemanticsActions.RequestFocus].action!!.invoke()
        idle()
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        idle()
    }

    private fun click(node: SemanticsNode) {
        node.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /**
     * Intents started during the test, gathered by the FIP wait.
     */
    private val started = mutableListOf<android.content.Intent>()

    /** Runs the main looper, then lays Compose out as a frame would (nothing is drawn here). */
    private fun idle() {
        // Advances the looper's clock by 100 ms and runs the tasks due in that time, so delayed
        // posts fire.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        // Measures and lays out every Compose root, so recomposed content gets its semantics. The
        // second idle runs whatever that layout posted.
        android.view.WindowManagerGlobal.getInstance().windowViews.mapNotNull { composeRoot(it) }.forEach { it.measureAndLayoutForTest() }
        ShadowLooper.idleMainLooper(0, TimeUnit.MILLISECONDS)
    }

    /** Runs the main looper until [value] gives something, for at most fifteen seconds. */
    private fun <T : Any> waitFor(value: () -> T?): T {
        // A wall-clock deadline. The 20 ms sleep gives network threads time between polls.
        val deadline = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < deadline) {
            idle()
            value()?.let { return it }
            Thread.sleep(20)
        }
        // One last try. If it fails, the message lists the shown texts, the started intents and
        // every request the server received.
        return checkNotNull(value()) { "timed out: ${texts()} $started " + server.received.map { it.method + " " + it.path } }
    }

    /** The clickable node showing [text], the last one drawn. */
    private fun clickable(text: String): SemanticsNode? = nodes().lastOrNull { node ->
        node.config.getOrNull(SemanticsActions.OnClick) != null && texts(node).contains(text)
    }

    /**
     * Texts of every node in every shown window.
     */
    private fun texts(): List<String> = nodes().flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }

    /**
     * Only shown windows count, and every node in each Compose tree is flattened depth-first.
     */
    private fun nodes(): List<SemanticsNode> =
        android.view.WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }.mapNotNull { composeRoot(it) }
            .flatMap { all(it.semanticsOwner.rootSemanticsNode) }

    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    /**
     * Depth-first search for the first `ViewRootForTest` in a window's view tree. It gives null if
     * none is there.
     */
    private fun composeRoot(view: View): ViewRootForTest? = when (view) {
        is ViewRootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { composeRoot(view.getChildAt(it)) }
        else -> null
    }

    /**
     * A node's own texts plus those of its descendants, so a clickable whose label sits in a child
     * still matches.
     */
    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }
}
