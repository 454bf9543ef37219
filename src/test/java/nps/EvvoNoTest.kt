package nps

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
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
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.compose.runtime.Composable
import app.model.Outcome
import com.dalrera.android.services.common.api.data.Event
import app.protection.ProtectionStatus
import org.robolectric.android.controller.ActivityController
import app.event.ServicesRepository
import app.executor.ExecutorHub
import app.model.RatingPrompt
import app.services.core.EventReporterProvider
import app.services.core.NpsReporter
import app.services.core.ServicesCore
import app.settings.AppInfo
import config.SdkConfig
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import standin.AndroidHost
import standin.StandInBackend
import java.time.Duration
import java.util.concurrent.Executors

/**
 * The satisfaction survey as Gen8App shows it, from the start data: the poll thresholds come with
 * the init-app answer of the usage service and count the usage sessions; the eligibility rules
 * decide which dialog is shown, and the vote with its comment reaches the usage service as a
 * "polls_nps" tag of its usage session.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EvvoNoTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val backend = StandInBackend.start()

    @After
    fun tearDown() {
        backend.close()
        System.clearProperty(AppInfo.BASE_URL_PROPERTY)
        // the services are a process singleton: forget them so that the next test starts its own
        ServicesRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        EventReporterProvider.getInstance().setEnabled(false)
        ShadowDialog.reset()
        listOf("sDelegatedInstance", "sDefaultInstance").forEach {
            WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
    }

    /** Starts the services as the application does, then the main screen with the survey. */
    private fun start(survey: @Composable () -> Unit): ActivityController<ComponentActivity> {
        System.setProperty(AppInfo.BASE_URL_PROPERTY, backend.baseUrl)
        AndroidHost.start(app)
        WorkManager.initialize(app, Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build())
        val settings = SdkConfig.builder().setContext(app).setAppExecutors(ExecutorHub())
            .setXmsInjector(xms.injector.XmsInjector(app, xms.injector.XmsInjectorConfig())).build()
        ServicesCore.newBuilder().setSettings(settings)
            .setSecurityToken(object : ServicesCore.TokenProvider {
                override fun getAccessToken() = "access"
                override fun getRefreshToken() = "refresh"
            })
            .setOkHttpClientBuilder(OkHttpClient.Builder())
            .start()
        EventReporterProvider.getInstance().setEnabled(true)
        return Robolectric.buildActivity(ComponentActivity::class.java).setup().apply { get().setContent { survey() } }
    }

    /**
     * Leaves the app and opens it again, as a user does, until the activity count of the start's
     * init-app answer reaches the threshold that [threshold] names; no dialog is shown before.
     */
    private fun openUntil(main: ActivityController<ComponentActivity>, threshold: (RatingPrompt) -> Int) {
        var poll: RatingPrompt? = null
        NpsReporter.instance().polls.observeForever { poll = it }
        var count = 0
        while (true) {
            val next = waitFor { poll?.takeIf { it.activityCount > count } }
            count = next.activityCount
            if (count >= threshold(next)) return
            repeat(20) { idle(); Thread.sleep(10) }
            assertNull(ShadowDialog.getLatestDialog())
            main.pause().stop()
            main.restart().resume()
        }
    }

    @Test
    fun theSurveyComesOnceAfterItsActivityCountItsVoteReachesTheUsageServiceAndTheStoreRatingFollows() {
        val main = start { EvvoNo() }
        openUntil(main) { it.nps }

        click(waitForDialog("OK"), "OK")
        val survey = waitForDialog("Submit")
        click(survey, "9")
        val comment = findNode(survey.semanticsOwner.rootSemanticsNode) { it.config.getOrNull(SemanticsActions.SetText) != null }!!
        comment.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("Great app"))
        idle()
        click(survey, "Submit")

        // the thanks come once the answer is reported; the answer is a tag of the usage session,
        // which goes up when the app left has its background session ended (past the start's
        // background session time) by its next usage event
        waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Thank you for your feedback!" } }
        main.pause().stop()
        Thread.sleep(1_100)
        EventReporterProvider.getReporter().onEvent(Event.builder().setType("app").setKey("background").build())
        // the upload waits for a network: WorkManager's network callbacks hear that one is up
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val online = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        waitFor { connectivity.networkCallbacks.takeIf { it.isNotEmpty() } }.forEach { it.onCapabilitiesChanged(ShadowNetwork.newInstance(1), online) }
        val vote = waitFor { backend.usage.sessions.flatMap { it.getAsJsonArray("tags") }.map { it.asJsonObject }.firstOrNull { it["type"].asString == "polls_nps" } }
        assertEquals("9:Great app", vote["value"].asString)

        // the app kept the survey's proposal and vote: no dialog until the store rating's count
        ShadowDialog.reset()
        main.restart().resume()
        openUntil(main) { it.redirectToStore }
        click(waitForDialog("Rate the app"), "Rate the app")
    }

    @Test
    fun aUserTheAppKeepsFromTheSurveyIsAskedToRateTheAppAfterTheStoreCount() {
        // as Gen8EvvoNo refuses the survey to a user who never played anything
        val main = start { EvvoNo(onSuccess = { Outcome.Failure(ProtectionStatus.ReasonInfoStatus(reason = "no_success_player")) }) }
        openUntil(main) { it.redirectToStore }

        click(waitForDialog("Rate the app"), "Rate the app")
        val store = waitFor { shadowOf(main.get()).nextStartedActivity }
        assertEquals("market://details?id=" + app.packageName, store.dataString)
    }

    /** Runs the main looper as time passes (the host's display frames come at the refresh rate). */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    private fun waitForDialog(text: String): ViewRootForTest = waitFor {
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { composeRoot(it) }
            ?.takeIf { texts(it.semanticsOwner.unmergedRootSemanticsNode).any { t -> t.equals(text, ignoreCase = true) } }
    }

    private fun click(root: ViewRootForTest, text: String) {
        val node = findNode(root.semanticsOwner.rootSemanticsNode) {
            it.config.getOrNull(SemanticsActions.OnClick) != null && texts(it).any { t -> t.equals(text, ignoreCase = true) }
        }
        assertTrue("no $text", node != null)
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Runs the main looper until [value] gives something, for at most ten seconds. */
    private fun <T : Any> waitFor(value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            idle()
            value()?.let { return it }
            Thread.sleep(20)
        }
        return checkNotNull(value()) { "timed out: " + backend.server.received.map { it.method + " " + it.path } }
    }

    private fun composeRoot(view: View): ViewRootForTest? = when (view) {
        is ViewRootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { composeRoot(view.getChildAt(it)) }
        else -> null
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }

    private fun findNode(node: SemanticsNode, test: (SemanticsNode) -> Boolean): SemanticsNode? =
        if (test(node)) node else node.children.firstNotNullOfOrNull { findNode(it, test) }
}
