/*
 * Hosts ChannelsScreen in a Robolectric ComponentActivity against two local servers. One is shared
 * by the class and its URL goes into the base-URL property. The other is built per test and serves
 * CAS login and a two-channel plan to LiveChannelsDataServiceImpl. The test loads the channels
 * first and registers a ChannelsViewModel on the activity through a hand-written factory. It then
 * sets the content and reads the shown texts from the Compose semantics tree. Loading runs off the
 * main thread, so every check goes through waitFor, which alternates looper idling with real
 * sleeps. tearDown clears the favourites and then closes the per-test server.
 */
package app.channels

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import app.deeplink2.TopBarState
import app.epg.service.LiveChannelsDataServiceImpl
import app.epg.service.LiveTestSession
import app.settings.AppInfo
import java.time.Duration
import kotlinx.coroutines.flow.first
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
import r7.RecordRepository
import standin.CasHandler
import standin.LiveChannelsHandler
import standin.LiveChannelsHandler.Service
import standin.StandInServer
import upvr.UpvrRecordFactory

/**
 * The favourite-channels screen as the navigation graph hosts it, on the channel list the
 * stand-in serves: each channel's card is shown, and the filter field narrows the grid to the
 * channels whose title (or, for digits, number) matches.
 */
@RunWith(RobolectricTestRunner::class)
class ChannelsScreenTest {

    companion object {
        private lateinit var backend: StandInServer

        @JvmStatic
        @BeforeClass
        fun startBackend() {
            backend = StandInServer().start()
            System.setProperty(AppInfo.BASE_URL_PROPERTY, backend.baseUrl)
        }

        @JvmStatic
        @AfterClass
        fun stopBackend() = backend.close()
    }

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val cas = CasHandler(mapOf("user@red.fr" to "secret"), appSecretRequired = false)
    /**
     * Zapping ids 11 and 22 are the channel numbers the cards show and the digits filter matches.
     */
    private val plan = LiveChannelsHandler(cas).setServices(listOf(
        Service("s1", "u1", "e1", "Une", zappingId = 11),
        Service("s2", "u2", "e2", "Deux", zappingId = 22),
    ))
    private val server = StandInServer(cas, plan).start()
    private val session = LiveTestSession(server.baseUrl, cas, "user@red.fr", "secret")
    /**
     * The data service reaches the per-test server through the config built from its URL and logs
     * in through the session.
     */
    private val channels = LiveChannelsDataServiceImpl(app, LiveTestSession.config(server.baseUrl), session)

    /** The record service as the injector's sync service gives it when none is configured. */
    private val noRecords = object : UpvrRecordFactory {
        override suspend fun reset() {}
        override suspend fun getRecordRepository(): RecordRepository? = null
    }

    @After
    fun tearDown() {
        // Clears the favourites kept by the data service so the next test does not start from this
        // one's list.
        runBlocking { channels.clearFavorites(true) }
        server.close()
    }

    @Test
    fun listsTheStandInChannelsAndFiltersThem() {
        // Fills the channel list from the plan before the screen exists, so its first emission
        // already has both channels.
        runBlocking { channels.updateChannels(true) }
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The view model as its factory builds it from the injector's services.
        val vm = ViewModelProvider(activity, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = ChannelsViewModel(channels, noRecords) as T
        })[ChannelsViewModel::class.java]

        activity.setContent {
            // A 400x800 dp window is calculated as a compact window size class.
            ChannelsScreen(
                windowSizeClass = WindowSizeClass.calculateFromSize(DpSize(400.dp, 800.dp)),
                mode = ChannelMode.FAVORITES,
                screenType = TopBarState.WithTopAppBar {}
            )
        }

        // Each card shows its channel number.
        var root = waitFor(activity) { "11" in it && "22" in it }

        // Typing in the filter field keeps only the channels whose title matches (case-insensitive).
        val field = findNode(root.semanticsOwner.unmergedRootSemanticsNode) {
            it.config.getOrNull(SemanticsActions.SetText) != null
        }!!
        // Invoking SetText acts as typing the whole text at once.
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("deux"))
        // Waits until the grid has dropped channel 11 and kept 22.
        root = waitFor(activity) { "22" in it && "11" !in it }
        assertEquals("deux", vm.getFilterFlow().value)

        // A digits-only filter also matches the channel number exactly.
        vm.setFilter("11")
        assertEquals(listOf("Une"), runBlocking { vm.getAllChannels().first() }.map { it.getName() })
        // An empty filter gives back both channels in plan order.
        vm.setFilter("")
        assertEquals(listOf("Une", "Deux"), runBlocking { vm.getAllChannels().first() }.map { it.getName() })
    }

    /** Lets the screen's flows run (they load on background threads) until the shown texts pass. */
    private fun waitFor(activity: ComponentActivity, test: (List<String>) -> Boolean): ViewRootForTest {
        // Polls for up to 20 s of wall time. Each round advances the main looper by 50 ms of
        // virtual time and then sleeps 20 ms of real time, so background loaders can make
        // progress. Once the deadline passes, it fails with the texts last seen.
        val deadline = System.currentTimeMillis() + 20_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            val root = composeRoot(activity.window.decorView)!!
            // Forces Compose to apply pending recomposition and layout so the semantics tree
            // reflects the latest state before it is read.
            root.measureAndLayoutForTest()
            val shown = texts(root.semanticsOwner.unmergedRootSemanticsNode)
            if (test(shown)) return root
            assertTrue("not as wanted: $shown", System.currentTimeMillis() < deadline)
            Thread.sleep(20)
        }
    }

    /**
     * Depth-first search of the view hierarchy for the first view implementing ViewRootForTest;
     * gives null if there is none.
     */
    private fun composeRoot(view: View): ViewRootForTest? = when (view) {
        is ViewRootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { composeRoot(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Flattens the unmerged tree in pre-order, so each Text node contributes its own strings
     * rather than a merged parent's.
     */
    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }

    /**
     * Pre-order search that returns the first node passing test, or null.
     */
    private fun findNode(node: SemanticsNode, test: (SemanticsNode) -> Boolean): SemanticsNode? =
        if (test(node)) node else node.children.firstNotNullOfOrNull { findNode(it, test) }
}
