package app.records.screen

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.test.core.app.ApplicationProvider
import app.account2.NotificationHolder
import app.deeplink2.ScreenAction
import app.deeplink2.TopBarState
import app.extension.formatAvailableQuota
import app.glide.StringResources
import app.model.Outcome
import app.settings.AppInfo
import com.dalrera.android.tv.record.model.Record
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
import org.robolectric.Shadows.shadowOf
import recorddto.CreateRecordRequestDto
import recording.RecordQuota
import standin.NpvrHandler
import standin.RecordScreens
import standin.RecordsFixture
import standin.RecordsFixture.Companion.HOUR
import standin.RecordsFixture.Companion.LOGIN
import standin.StandInServer
import ui.theme.Gen8Theme
import java.time.Duration

/**
 * The records screen as the navigation graph hosts it (with its top bar, in the app's activity
 * theme), its view model built from the record-provider factory as the injector builds it, against
 * the network recorder stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class RecordsScreenTest {

    companion object {
        private lateinit var backend: StandInServer

        /** The application starts on the base-URL setting; the records fixture points it at the recorders after. */
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            // Started once for the class, and its base URL set as the property before any test's
            // application starts.
            backend = StandInServer().start()
            System.setProperty(AppInfo.BASE_URL_PROPERTY, backend.baseUrl)
        }

        @JvmStatic
        @AfterClass
        fun stopBackend() = backend.close()
    }

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val records = RecordsFixture(app)
    private val notifications = NotificationHolder()
    /**
     * Taken once per test; every recording starts some hours after it, so all of them are still
     * scheduled.
     */
    private val now = System.currentTimeMillis()
    /**
     * Filled by RecordsScreen through onMenuItems; tests wait on it for the DELETE entry.
     */
    private var menu: List<ScreenAction> = emptyList()
    /**
     * Kept so that tabs() can reach the window's compose root.
     */
    private var screen: AppCompatActivity? = null

    /** The fixture clears the base-URL setting, which the next test's application starts on. */
    @After
    fun tearDown() {
        records.close()
        System.setProperty(AppInfo.BASE_URL_PROPERTY, backend.baseUrl)
    }

    private fun record(id: String, begin: Long): Record = runBlocking {
        records.npvr.addBroadcast(NpvrHandler.Broadcast(id, "epg-1", "News $id", begin, begin + HOUR))
        val repository = records.factory.getRecordRepository()!!
        val dto = CreateRecordRequestDto("epg-1", id, begin, begin + HOUR, null, "News $id", 300_000, 300_000, begin, begin + HOUR)
        (repository.createRecord(dto) as Outcome.Success).value
    }

    /** The view model holds the records before the screen composes, as when the screen is recreated on its kept page. */
    private fun openScreen(page: Int, count: Int): RecordsViewModel {
        // The theme is set on the activity before setup, so it is in place when the activity is
        // created.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.Theme_NormeRen) }.setup().get()
        screen = activity
        // Registered on the activity's store before setContent, so this instance is the one stored
        // for RecordsViewModel in that activity.
        val viewModel = ViewModelProvider(activity, viewModelFactory {
            initializer { RecordsViewModel(app, records.factory, RecordScreens(records).channels, notifications) }
        })[RecordsViewModel::class.java]
        // Set before waiting, so the view model loads for the page under test; page 1 is the
        // scheduled tab.
        viewModel.currentPage = page
        waitFor("the recordings") { viewModel.getRecords().size == count }
        activity.setContent {
            Gen8Theme {
                RecordsScreen(TopBarState.WithTopAppBar(onBackClick = {}), onRecordClick = {}, onRecordSettingsClick = {}, onMenuItems = { menu = it })
            }
        }
        return viewModel
    }

    /**
     * Checks done before each turn and throws with what once 20 s have passed.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            // A frame's time passes at each turn, so the composition gets its frames.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            Thread.sleep(5)
        }
    }

    @Test
    fun scheduledRecordingsAreListedWithTheQuotaAndTheSelectedOneIsDeleted() {
        val first = record("b1", now + HOUR)
        val second = record("b2", now + 3 * HOUR)
        val viewModel = openScreen(page = 1, count = 2)

        // With a total of 600 minutes and 460 free, the line reads 460 min = 7h 40min out of 600
        // min = 10h.
        val quota = RecordQuota(RecordQuota.QuotaUnit.MINUTES, 600, 460).formatAvailableQuota(app)
        assertEquals("7h 40min free of 10h", quota)
        waitFor("the quota line") { viewModel.getMessage() == quota }

        // The menu's delete entry turns on the selection; the confirmed dialog deletes the selection.
        waitFor("the delete entry") { menu.any { it.type == ScreenAction.ActionType.DELETE } }
        // The menu click turns selection on; the view model then selects the first recording and
        // deletes, as the confirmed dialog would.
        menu.first { it.type == ScreenAction.ActionType.DELETE }.onClick()
        viewModel.selectRecord(viewModel.getRecords().first { it.recordingId == first.recordingId })
        viewModel.deleteRecords(app)

        waitFor("the deletion") { viewModel.getRecords().map { it.recordingId } == listOf(second.recordingId) }
        assertEquals(listOf(second.recordingId), records.npvr.recordingIds(LOGIN))
        waitFor("the notification") { notifications.getNotifications().value != null }
        assertEquals(app.getString(StringResources.RECORD_DELETED_TITLE), notifications.getNotifications().value?.title)
    }

    @Test
    fun theTabTheViewerTurnsToIsThePageTheScreenComesBackOn() {
        record("b1", now + HOUR)
        val viewModel = openScreen(page = 1, count = 1)
        // Index 1 is the scheduled tab, selected because the screen was opened on page 1.
        waitFor("the scheduled tab") { tabs().getOrNull(1)?.config?.getOrNull(SemanticsProperties.Selected) == true }

        tabs()[0].config[SemanticsActions.OnClick].action!!.invoke()

        waitFor("the recorded tab kept in the view model") { viewModel.currentPage == 0 }
    }

    /**
     * All unmerged nodes with Role.Tab in tree order, or an empty list while no compose root
     * exists.
     */
    private fun tabs(): List<SemanticsNode> =
        composeRoot(screen!!.window.decorView)?.let { nodes(it.semanticsOwner.unmergedRootSemanticsNode) }.orEmpty()
            .filter { it.config.getOrNull(SemanticsProperties.Role) == Role.Tab }

    private fun composeRoot(view: View): ViewRootForTest? = when (view) {
        is ViewRootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { composeRoot(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Flattens the semantics tree in pre-order, each node before its children.
     */
    private fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { nodes(it) }

    @Test
    fun aDeletionTheRecorderRefusesKeepsTheRecordingAndSaysSo() {
        val first = record("b1", now + HOUR)
        val viewModel = openScreen(page = 1, count = 1)

        // With the callback token cleared, the recorder refuses the deletion.
        records.callbacks.token = null
        viewModel.selectRecord(viewModel.getRecords().single())
        viewModel.deleteRecords(app)

        waitFor("the notification") { notifications.getNotifications().value != null }
        assertEquals(app.getString(StringResources.RECORD_NOT_DELETED_TITLE), notifications.getNotifications().value?.title)
        // After the refusal, the recorder, the view model's list and the selection must all still
        // hold the one recording.
        assertEquals(listOf(first.recordingId), records.npvr.recordingIds(LOGIN))
        assertEquals(listOf(first.recordingId), viewModel.getRecords().map { it.recordingId })
        assertEquals(1, viewModel.selectedCount)
    }
}
