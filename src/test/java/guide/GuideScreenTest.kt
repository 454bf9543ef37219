/*
 * Runs the guide screen in a Robolectric activity against a local HTTP server that serves two
 * channels and three programmes timed around the test's own clock, then checks what is shown and
 * what a click reports. The companion's server exists only so that the base-URL property holds a
 * live URL for the whole class, while each test instance starts its own server in init, and the
 * session, channel and EPG services are built on that instance's URL. The test fills both
 * services, builds the view model through a factory, sets the composable, polls the semantics tree
 * with waitForTexts, and clicks a node by invoking its OnClick action.
 */
package guide

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import app.account2.EpgCache
import app.epg.service.LiveChannelsDataServiceImpl
import app.epg.service.LiveEpgDataServiceImpl
import app.epg.service.LiveTestSession
import app.executor.TaskExecutors
import app.settings.AppInfo
import app.settings.Gen8SettingsProvider
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import java.util.concurrent.Executor
import java.util.concurrent.Executors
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
import standin.CasHandler
import standin.EpgHandler
import standin.EpgHandler.Programme
import standin.LiveChannelsHandler
import standin.LiveChannelsHandler.Service
import standin.StandInServer
import java.io.File
import java.time.Duration

/**
 * The guide tab's screen as the navigation graph hosts it, on the channel list and the EPG that
 * the stand-in server serves: it shows each channel's current programme, and a click on a
 * programme hands the channel and the programme to the graph's handler (which opens the detail).
 */
@RunWith(RobolectricTestRunner::class)
class GuideScreenTest {

    companion object {
        /**
         * Set once in startBackend and closed in stopBackend; the screen's services never talk to
         * this server.
         */
        private lateinit var backend: StandInServer

        /** The application starts on the base-URL setting; the screen's services use the test's own server. */
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            backend = StandInServer().start()
            // Because this runs in @BeforeClass, the property already holds a URL when any test
            // instance, and so any of its services, is built.
            System.setProperty(AppInfo.BASE_URL_PROPERTY, backend.baseUrl)
        }

        @JvmStatic
        @AfterClass
        fun stopBackend() = backend.close()
    }

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val cas = CasHandler(mapOf("user@red.fr" to "secret"), appSecretRequired = false)
    /**
     * Epoch seconds, because the programme times below are second offsets from it: "Journal de
     * midi" runs from now-600 to now+1200, so it is current when the screen opens, while "Le film"
     * only starts at now+1200.
     */
    private val now = System.currentTimeMillis() / 1000
    /**
     * lateinit because the epg lambda reads server.baseUrl, but the server is assigned only in
     * init, after epg and plan exist.
     */
    private lateinit var server: StandInServer
    /**
     * The lambda is evaluated only when the handler asks for the URL, so it works as long as that
     * happens after init has assigned server.
     */
    private val epg = EpgHandler(File(app.cacheDir, "standin")) { server.baseUrl }
    /**
     * The programmes point to these services through their second value, so b1 and b2 belong to
     * "Une" (id s1) and b3 to "Deux"; the click assertions rely on that mapping.
     */
    private val plan = LiveChannelsHandler(cas).setServices(listOf(
        Service("s1", "u1", "e1", "Une", zappingId = 1),
        Service("s2", "u2", "e2", "Deux", zappingId = 2),
    ))

    /**
     * Property initializers and init run in declaration order, so the server is started here,
     * before session, channels and programs read its baseUrl.
     */
    init {
        server = StandInServer(cas, plan, epg).start()
        epg.setProgrammes(listOf(
            Programme("b1", "u1", now - 600, now + 1200, "Journal de midi"),
            Programme("b2", "u1", now + 1200, now + 4800, "Le film"),
            Programme("b3", "u2", now - 300, now + 3000, "Magazine"),
        ))
    }

    private val session = LiveTestSession(server.baseUrl, cas, "user@red.fr", "secret")
    private val channels = LiveChannelsDataServiceImpl(app, LiveTestSession.config(server.baseUrl), session)
    /**
     * doUpdateDuringInit = false leaves the EPG empty until the test calls updateEpg.
     */
    private val programs = LiveEpgDataServiceImpl(app, LiveTestSession.config(server.baseUrl), session, doUpdateDuringInit = false)

    @After
    fun tearDown() {
        // Clears the services' data before closing this instance's server, so that one test's
        // loaded EPG and favourites do not carry into the next.
        runBlocking { programs.reset(); channels.clearFavorites(true) }
        server.close()
    }

    @Test
    fun showsTheStandInProgrammesAndOpensTheClickedOne() {
        // Both loads finish here, before any UI exists; the screen still reads the data through
        // flows on background threads, which is why waitForTexts polls.
        runBlocking { channels.updateChannels(true); programs.updateEpg(true) }
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The view model as its factory builds it from the injector's services.
        val settings = Gen8SettingsProvider(app, Background)
        // The provider is scoped to the activity; setGuideType on this instance changes the
        // displayed screen only if GuideScreen resolves the same activity-scoped view model.
        val viewModel = ViewModelProvider(activity, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                GuideViewModel(app, EpgCache(programs), channels, programs, settings) as T
        })[GuideViewModel::class.java]

        // Records each click as channel and programme; the handler's third argument is ignored.
        val clicks = mutableListOf<Pair<Channel, Program?>>()
        activity.setContent {
            GuideScreen(
                onChannelOrProgramClick = { channel, program, _ -> clicks += channel to program },
                onGoFavoriteChannelsClick = {},
                goToNeedHelpChannels = {}
            )
        }

        // Waits for the current programme of both channels: b1 on "Une" and b3 on "Deux".
        val root = waitForTexts(activity, "Journal de midi", "Magazine")
        // Searches the merged tree, where a clickable card carries its descendants' texts in its
        // own config, so the shallow texts() call finds the title on the card node.
        val card = findNode(root.semanticsOwner.rootSemanticsNode) {
            it.config.getOrNull(SemanticsActions.OnClick) != null && texts(it).contains("Journal de midi")
        }!!
        // Invokes the semantics action directly instead of a touch; idling the looper then runs
        // the work the click posted.
        card.config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, clicks.size)
        assertEquals("s1", clicks[0].first.id)
        // "Journal de midi" is b1 on u1, so the reported pair must be channel s1 with programme
        // b1.
        assertEquals("b1", clicks[0].second?.id)

        // The grid's cards of programmes with neither subtitle nor genre show no "null" under the title.
        viewModel.setGuideType(GuideViewModel.GuideType.GRID)
        // "Le film" is not current, so waiting for it shows that the grid, which also lists later
        // programmes, has rendered.
        val grid = waitForTexts(activity, "Le film")
        // Uses the unmerged tree with deep recursion, so every Text of every node is checked, not
        // only the texts merged into clickable nodes.
        assertTrue(texts(grid.semanticsOwner.unmergedRootSemanticsNode, deep = true).none { it.contains("null") })
    }

    /** Lets the screen's flows run (they load on background threads) until the texts are shown. */
    private fun waitForTexts(activity: ComponentActivity, vararg wanted: String): ViewRootForTest {
        // Real-time deadline of 20 seconds for the whole wait.
        val deadline = System.currentTimeMillis() + 20_000
        while (true) {
            // Advances Robolectric's clock by 50 ms and runs the main-looper tasks that fall due;
            // the real sleep below gives background loaders time to post results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            val root = composeRoot(activity.window.decorView)!!
            // Robolectric runs no layout pass of its own for recomposed content.
            root.measureAndLayoutForTest()
            val shown = texts(root.semanticsOwner.unmergedRootSemanticsNode, deep = true)
            // Matching uses contains, so a wanted text also matches a longer shown string.
            if (wanted.all { w -> shown.any { it.contains(w) } }) return root
            // Fails only after the deadline, reporting the wanted texts and everything that was
            // shown.
            assertTrue("not shown: ${wanted.toList()} in $shown", System.currentTimeMillis() < deadline)
            Thread.sleep(20)
        }
    }

    /**
     * Depth-first search of the view hierarchy for the first view that implements ViewRootForTest,
     * the Compose host view.
     */
    private fun composeRoot(view: View): ViewRootForTest? = when (view) {
        is ViewRootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { composeRoot(view.getChildAt(it)) }
        else -> null
    }

    /**
     * With deep = false only the node's own Text entries are read; with deep = true every
     * descendant's texts follow in pre-order.
     */
    private fun texts(node: SemanticsNode, deep: Boolean = false): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            if (deep) node.children.flatMap { texts(it, true) } else emptyList()

    /**
     * Pre-order search returning the first node that passes the test, or null when none does.
     */
    private fun findNode(node: SemanticsNode, test: (SemanticsNode) -> Boolean): SemanticsNode? =
        if (test(node)) node else node.children.firstNotNullOfOrNull { findNode(it, test) }

    /**
     * Real thread pools for the settings provider; they are never shut down.
     */
    private object Background : TaskExecutors {
        override val networkExecutor: Executor = Executors.newCachedThreadPool()
        override val diskExecutor: Executor = Executors.newSingleThreadExecutor()
    }
}
