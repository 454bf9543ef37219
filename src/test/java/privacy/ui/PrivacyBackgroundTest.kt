/*
 * Drives the privacy consent UI under Robolectric against a StandInServer whose PrivacyHandler
 * asks one consent request with two questions. The server starts when the test instance is built.
 * setUp then points the AppInfo base URL at it and builds PrivacyManager. tearDown closes the
 * server and wipes the static singletons by reflection, so each test builds fresh services. The
 * first test sets PrivacyBackground as an activity's content, finds the dialog's Compose root
 * through ShadowDialog, fires Refuse all through its semantics action, and checks the answers the
 * handler records and the close callback. The second test drives PrivacyViewModel directly with
 * two identical session updates and counts the events it emits.
 */
package privacy.ui

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import app.executor.TaskExecutors
import app.lock2.GroupLockManager
import app.model.RatingPrompt
import app.model.Review
import app.model.TimeWindow
import app.settings.AppInfo
import com.dalrera.android.services.common.api.data.Status
import config.SdkConfig
import config.SingletonProvider
import config.api.RemoteConfig
import config.api.ReportObserver
import dalrera.privacy.PrivacyConfiguration
import dalrera.privacy.PrivacyDataServiceHolder
import dalrera.privacy.PrivacyServiceCache
import dalrera.privacy.PrivacyManager
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import privacy.PrivacyTextSource
import privacy.model.PrivacyConsentConfig
import privacy.model.PrivacyParcours
import privacy.model.PrivacySession
import privacy2.PrivacyTheme
import standin.PrivacyHandler
import standin.PrivacyHandler.Question
import standin.StandInServer
import webservice.WebServiceFlavor
import xms.injector.XmsInjector
import xms.injector.XmsInjectorConfig
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The consent check over the main screen: the Compose privacy background that Gen8App shows (through
 * privacy2.PrivacyBackground) asks the privacy service, shows the consent dialog, and sends the answer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PrivacyBackgroundTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own handler and server from
     * these fields.
     */
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * One request id with a title, a text and two questions, RECO and ADS; the first test expects
     * an answer for both of them.
     */
    private val privacy = PrivacyHandler(TOKEN)
        .ask("REQUEST_OPTIN_ALL", "Your choices", "We use your data to...",
            Question("RECO", "Recommendations"), Question("ADS", "Targeted ads"))
    /**
     * Started at construction, before setUp runs, so server.baseUrl is ready when the property is
     * set.
     */
    private val server = StandInServer(privacy).start()

    @Before
    fun setUp() {
        System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
        // the privacy SDK as NormeRenApplication.initServices builds it
        val sdkConfig = SdkConfig.builder()
            .setContext(app)
            .setAppExecutors(Background)
            .setXmsInjector(XmsInjector(app, XmsInjectorConfig(XmsInjectorConfig.PlatformPolicy.FORCE_GMS)))
            .build()
        PrivacyManager.builder()
            .applicationSettings(sdkConfig)
            .httpClient(OkHttpClient())
            .configuration(
                PrivacyConfiguration.newBuilder()
                    .setWebServiceFlavor(WebServiceFlavor.PROD)
                    .setPrivacySource("smartphone")
                    .setGelType(PrivacyConfiguration.GelType.USER)
                    .build()
            )
            .tagging(NoRemoteConfig)
            .monitoring(GroupLockManager(app, null))
            .reporting(object : ReportObserver {})
            .listener(object : PrivacyTextSource {
                // Gives back the same TOKEN the PrivacyHandler was built with.
                override suspend fun loadPrivacyText(privacySession: PrivacySession): String? = TOKEN
            })
            .build()
    }

    @After
    fun tearDown() {
        server.close()
        System.clearProperty(AppInfo.BASE_URL_PROPERTY)
        // the privacy services are process singletons: forget them so that the next test builds its own
        PrivacyDataServiceHolder::class.java.getDeclaredField("service").apply { isAccessible = true }.set(null, null)
        PrivacyServiceCache::class.java.getDeclaredField("cache").apply { isAccessible = true }.set(null, HashMap<Any, Any>())
        // as is the preference store holding the date of the last consent request
        (SingletonProvider::class.java.getDeclaredField("instances").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
        // Clears the recorded dialogs, so getLatestDialog in the next test cannot return one left
        // over from this test.
        ShadowDialog.reset()
    }

    @Test
    fun consentDialogOverTheMainScreenSendsTheRefusalAndCloses() {
        // Set from onClose on the main thread and read by the polling below, which also runs on
        // the main thread.
        var closed = false
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            PrivacyTheme {
                PrivacyBackground(
                    closeListener = object : PrivacyScreenListener {
                        override fun onClose() { closed = true }
                        override fun onRetry() {}
                        override fun onStateChanged(parcours: PrivacyParcours?) {}
                        override fun onActionRequested(parcours: PrivacyParcours?, config: PrivacyConsentConfig?) {}
                    },
                    privacyActionListener = object : PrivacyMessageListener {
                        override fun onMessage(url: String) {}
                    },
                    session = PrivacySession(LINE, "Alice"),
                    appName = "NormeRen",
                )
            }
        }

        // Waits until the newest dialog's decor view holds a Compose root whose unmerged tree
        // shows the "Your choices" title, so the dialog content has been composed.
        val root = waitFor {
            ShadowDialog.getLatestDialog()?.window?.decorView?.let { composeRoot(it) }
                ?.takeIf { texts(it.semanticsOwner.unmergedRootSemanticsNode).contains("Your choices") }
        }
        // Searches the merged tree, where a clickable node carries its label, and takes the first
        // node in preorder that has an OnClick action and the text "Refuse all"; the !! fails the
        // test if no such node exists.
        val refuseAll = findNode(root.semanticsOwner.rootSemanticsNode) {
            it.config.getOrNull(SemanticsActions.OnClick) != null && texts(it).contains("Refuse all")
        }!!
        // Calls the click lambda directly instead of sending touch events; the !! fails if the
        // action has no lambda.
        refuseAll.config[SemanticsActions.OnClick].action!!.invoke()

        // Both answers reach the server off the main thread, so the test polls until the handler
        // holds two entries before comparing them.
        waitFor { privacy.consentsOf(LINE).takeIf { it.size == 2 } }
        assertEquals(mapOf("RECO" to false, "ADS" to false), privacy.consentsOf(LINE))
        waitFor { closed.takeIf { it } }
        assertTrue(closed)
    }

    @Test
    fun aSecondSessionUpdateWhileTheAnswerIsPendingDoesNotEndTheFlowUnderTheDialog() {
        val viewModel = PrivacyViewModel(app)
        val events = mutableListOf<PrivacyViewModel.PrivacyEvent>()
        // The collector starts before the updates, so events emitted in response to them are
        // collected into the list.
        viewModel.viewModelScope.launch { viewModel.eventFlow.collect { events.add(it) } }

        // Two identical updates in a row; the second arrives while the first one's answer is still
        // pending.
        viewModel.updateSession(PrivacySession(LINE, "Alice"))
        viewModel.updateSession(PrivacySession(LINE, "Alice"))

        // Waits until the UI state flow holds a non-null value.
        waitFor { viewModel.uiStateFlow.value }
        // Each update makes its own request, so the count of paths under /privacy/iscgu/ reaches
        // 2.
        waitFor { server.received.count { it.path.startsWith("/privacy/iscgu/") }.takeIf { it == 2 } }
        // Idles the main looper a further 100 times, 10 ms apart, so a late event has time to
        // arrive before the count is checked.
        repeat(100) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertEquals(1, events.size)
        assertTrue(events.none { it is PrivacyViewModel.PrivacyEvent.EmptyEvent })
    }

    /** Runs the main looper until [value] gives something, for at most five seconds. */
    private fun <T : Any> waitFor(value: () -> T?): T {
        // The deadline is wall-clock time, 20_000 ms after the call; each turn idles the main
        // looper before reading, so queued main-thread work runs first.
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(10)
        }
        // One last read after the deadline; checkNotNull throws IllegalStateException("nothing
        // came") if it is still null.
        return checkNotNull(value()) { "nothing came" }
    }

    /**
     * Depth-first over the view tree; returns the first ViewRootForTest found, or null when no
     * Compose view is attached.
     */
    private fun composeRoot(view: View): ViewRootForTest? = when (view) {
        is ViewRootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { composeRoot(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Collects the node's own Text values first, then those of all its descendants in preorder.
     */
    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }

    /**
     * Preorder search, so a matching parent is returned before any of its children is checked.
     */
    private fun findNode(node: SemanticsNode, test: (SemanticsNode) -> Boolean): SemanticsNode? =
        if (test(node)) node else node.children.firstNotNullOfOrNull { findNode(it, test) }

    private object Background : TaskExecutors {
        /**
         * The cached pool creates threads as network tasks need them; the single-thread executor
         * runs disk tasks one at a time, in order.
         */
        override val networkExecutor: Executor = Executors.newCachedThreadPool()
        override val diskExecutor: Executor = Executors.newSingleThreadExecutor()
    }

    /**
     * None of these LiveData objects is ever given a value, isLoaded reports true, and each
     * configuration read returns the caller's default.
     */
    private object NoRemoteConfig : RemoteConfig {
        override fun observeStatus(): LiveData<Status> = MutableLiveData()
        override fun observeErrors(): LiveData<TimeWindow> = MutableLiveData()
        override fun observeUpdates(): LiveData<RatingPrompt> = MutableLiveData()
        override fun addListener(listener: Review) {}
        override fun refresh() {}
        override fun isLoaded(): Boolean = true
        override fun loadConfigurationValue(key: String, defaultValue: String?): String? = defaultValue
        override fun getValue(key: String, defaultValue: String?): LiveData<String> = MutableLiveData()
    }

    companion object {
        /**
         * Serves both as the session's line and as the key under which the handler stores its
         * consents.
         */
        const val LINE = "0611223344"
        const val TOKEN = "cas-token-7"
    }
}
