package app.privacy.consents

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
import privacy.model.PrivacySession
import privacy.ui.PrivacyMessageListener
import privacy.model.PrivacyParcours
import privacy2.PrivacyTheme
import android.view.KeyEvent
import android.widget.SeekBar
import com.dalrera.android.services.privacy.ui.widget.ConsentChoiceSwitch
import standin.PrivacyHandler
import standin.PrivacyHandler.Question
import standin.StandInServer
import webservice.WebServiceFlavor
import xms.injector.XmsInjector
import xms.injector.XmsInjectorConfig
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The detailed consents screen as Settings > Privacy opens it: the purposes come from the privacy
 * service, the user moves one switch and saves, and the service receives every purpose's answer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PrivacyConsentsScreenTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val privacy = PrivacyHandler(TOKEN)
        .ask("SETTINGS", "Your choices", "We use your data to...",
            Question("RECO", "Recommendations", defaultValue = true), Question("ADS", "Targeted ads"))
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
        // The built manager is not kept in a field; tearDown resets the process-wide holders so
        // each test starts from its own build.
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
                // The listener returns the same TOKEN value the PrivacyHandler was built with.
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
        ShadowDialog.reset()
    }

    @Test
    fun settingsConsentsSendTheToggledPurposeOnSave() {
        // Set only by onDismiss; the last wait of the test needs it to turn true.
        var closed = false
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // as Settings > Privacy (MorePrivacyScreen) shows it
        activity.setContent {
            PrivacyTheme {
                PrivacyConsentsScreen(
                    session = PrivacySession(LINE, "Alice"),
                    parcours = PrivacyParcours.SETTINGS,
                    config = null,
                    dismissible = true,
                    readOnly = true,
                    privacyActionListener = object : PrivacyMessageListener {
                        override fun onMessage(url: String) {}
                    },
                    onDismiss = { closed = true }
                )
            }
        }

        // The screen opens its own dialog, so the test waits for the latest dialog whose compose
        // tree shows "Targeted ads", which means the purposes have arrived from the service.
        val window = waitFor {
            ShadowDialog.getLatestDialog()?.window?.decorView
                ?.takeIf { v -> composeRoot(v)?.let { texts(it.semanticsOwner.unmergedRootSemanticsNode).contains("Targeted ads") } == true }
        }
        // the second purpose's switch, moved by the user from "no" to "yes"
        val seekBars = waitFor { views(window).filterIsInstance<ConsentChoiceSwitch>().takeIf { it.size == 2 } }
            .map { views(it).filterIsInstance<SeekBar>().single() }
        // One switch per purpose in order, 1 for yes and 0 for no: RECO on yes from its default,
        // ADS on no.
        assertEquals(listOf(1, 0), seekBars.map { it.progress })
        // DPAD_RIGHT on the second SeekBar moves ADS from 0 to 1; the looper idle then runs the
        // callbacks that the move posted.
        seekBars[1].onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        shadowOf(Looper.getMainLooper()).idle()

        val root = composeRoot(window)!!
        // Searches the merged tree for a clickable node whose texts include "Close screen", and
        // calls its OnClick action directly rather than through a touch.
        val save = findNode(root.semanticsOwner.rootSemanticsNode) {
            it.config.getOrNull(SemanticsActions.OnClick) != null && texts(it).contains("Close screen")
        }!!
        save.config[SemanticsActions.OnClick].action!!.invoke()

        waitFor { privacy.consentsOf(LINE).takeIf { it.size == 2 } }
        assertEquals(mapOf("RECO" to true, "ADS" to true), privacy.consentsOf(LINE))
        waitFor { closed.takeIf { it } }
    }

    /**
     * Depth-first list of the view and all its descendants, each parent before its children.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** Runs the main looper until [value] gives something, for at most five seconds. */
    private fun <T : Any> waitFor(value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            // The looper runs before each read, so posted work such as the dialog's composition
            // can produce the value; after the deadline one last read either returns or fails with
            // "nothing came".
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(10)
        }
        return checkNotNull(value()) { "nothing came" }
    }

    /**
     * Returns the first ViewRootForTest found depth-first, or null when the tree has no compose
     * root yet.
     */
    private fun composeRoot(view: View): ViewRootForTest? = when (view) {
        is ViewRootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { composeRoot(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Collects the node's own Text values, then its children's, recursively; called on the
     * unmerged root at the dialog lookup, each text node counts once.
     */
    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }

    /**
     * Pre-order search that returns the first node passing test, or null if no node does.
     */
    private fun findNode(node: SemanticsNode, test: (SemanticsNode) -> Boolean): SemanticsNode? =
        if (test(node)) node else node.children.firstNotNullOfOrNull { findNode(it, test) }

    /**
     * Executors given to SdkConfig: a cached pool for network work and a single thread for disk
     * work.
     */
    private object Background : TaskExecutors {
        override val networkExecutor: Executor = Executors.newCachedThreadPool()
        override val diskExecutor: Executor = Executors.newSingleThreadExecutor()
    }

    /**
     * Remote configuration that is always loaded, answers every key with its default and never
     * emits on its LiveData.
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
        const val LINE = "0611223344"
        const val TOKEN = "cas-token-7"
    }
}
