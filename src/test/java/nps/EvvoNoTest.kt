package nps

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
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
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
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import standin.UsageHandler
import java.util.concurrent.Executors

/**
 * The satisfaction survey as Gen8App shows it: the poll thresholds come with the init-app answer of
 * the usage service, the eligibility rules decide whether a survey dialog is shown, and the vote
 * with its comment goes back to the usage service as a "polls_nps" tag.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EvvoNoTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val usage = UsageHandler()
    private val server = StandInServer(usage).start()

    @After
    fun tearDown() {
        server.close()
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
    private fun startWithPolls(nps: Int, redirectToStore: Int): ComponentActivity {
        usage.setPolls(nps, redirectToStore).setAction("SHOULD_WORK")
        System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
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
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { EvvoNo() }
        // the thresholds of the init-app answer reach the survey
        var poll: RatingPrompt? = null
        NpsReporter.instance().polls.observeForever { poll = it }
        waitFor { poll?.takeIf { it.nps == nps && it.redirectToStore == redirectToStore } }
        return activity
    }

    @Test
    fun eligibleUserIsAskedAndTheVoteWithItsCommentIsSent() {
        // no activity is needed before the survey, and the store is proposed only later
        startWithPolls(nps = 0, redirectToStore = 5)

        click(waitForDialog("OK"), "OK")
        val survey = waitForDialog("Submit")
        click(survey, "9")
        val comment = findNode(survey.semanticsOwner.rootSemanticsNode) { it.config.getOrNull(SemanticsActions.SetText) != null }!!
        comment.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("Great app"))
        idle()
        click(survey, "Submit")

        // the thanks come once the answer is reported; the answer is kept as a usage tag, which
        // the usage upload sends with its session
        waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Thank you for your feedback!" } }
        val database = ServicesRepository.requireInstance().sunDatabaseRepository.database
        val vote = waitFor {
            Executors.newSingleThreadExecutor().submit<String?> {
                database.openHelper.readableDatabase.query("SELECT tag_value FROM Tag WHERE tag_type = 'polls_nps'")
                    .use { if (it.moveToFirst()) it.getString(0) else null }
            }.get()
        }
        assertEquals("9:Great app", vote)
    }

    @Test
    fun userBelowTheActivityThresholdIsNotAsked() {
        startWithPolls(nps = 3, redirectToStore = 7)
        repeat(20) { idle(); Thread.sleep(10) }
        assertNull(ShadowDialog.getLatestDialog())
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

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
        return checkNotNull(value()) { "timed out: " + server.received.map { it.method + " " + it.path } }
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
