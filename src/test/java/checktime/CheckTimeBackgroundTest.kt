package checktime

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
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import app.executor.ExecutorHub
import app.services.core.ServicesCore
import app.settings.AppInfo
import config.SdkConfig
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import standin.UsageHandler
import java.util.concurrent.Executors

/**
 * The device clock check as Gen8App runs it: the init-app answer of the usage service carries the
 * service's time and the allowed range ("checkTimeRange", in seconds); a device clock outside it
 * brings up the "check the date and time" dialog.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CheckTimeBackgroundTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    // the init-app answer as the service gives it: an action, and the allowed range
    private val usage = UsageHandler().setConfigurationValue("sun", "checkTimeRange", "30").setAction("SHOULD_WORK")
    /**
     * The server is started when the test instance is built, so every test has it before any
     * service is created.
     */
    private val server = StandInServer(usage).start()

    @After
    fun tearDown() {
        // Closes the server, removes the base URL so that later tests don't reach a closed server,
        // and forgets the shown dialogs.
        server.close()
        System.clearProperty(AppInfo.BASE_URL_PROPERTY)
        ShadowDialog.reset()
    }

    @Test
    fun deviceClockTenMinutesBehindTheServiceShowsTheDialog() {
        // Offsets the service's clock by 600 000 ms, which is 600 s, well outside the 30 s range
        // set above.
        usage.clockOffsetMs = 10 * 60 * 1000L
        System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
        // WorkManager gets a single background thread for its work.
        WorkManager.initialize(app, Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build())
        // the services as the application starts them
        val settings = SdkConfig.builder().setContext(app).setAppExecutors(ExecutorHub())
            .setXmsInjector(xms.injector.XmsInjector(app, xms.injector.XmsInjectorConfig())).build()
        ServicesCore.newBuilder().setSettings(settings)
            .setSecurityToken(object : ServicesCore.TokenProvider {
                override fun getAccessToken() = "access"
                override fun getRefreshToken() = "refresh"
            })
            .setOkHttpClientBuilder(OkHttpClient.Builder())
            .start()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The composable under test is set as content only after the services are running.
        activity.setContent { CheckTimeBackground() }

        val deadline = System.currentTimeMillis() + 10_000
        var shown: List<String> = emptyList()
        // Idles the main looper and reads the texts of the latest dialog, but only while it is
        // showing. It stops when the phrase appears or after ten seconds.
        while ("Check the date and time" !in shown && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            shown = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
                ?.let { composeRoot(it) }?.let { texts(it.semanticsOwner.unmergedRootSemanticsNode) }.orEmpty()
            Thread.sleep(20)
        }
        // Passes only when the phrase was found. Otherwise the failure message shows the texts
        // that were read.
        assertNull(shown.toString(), shown.takeIf { "Check the date and time" !in it })
    }

    @Test
    fun theDialogButtonRunsTheConfirmAction() {
        var confirmed = false
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { CheckTimeDialog(onConfirm = { confirmed = true }) }
        shadowOf(Looper.getMainLooper()).idle()

        // The dialog opens in its own window, so its Compose root is looked for under that
        // window's decor view.
        val root = checkNotNull(ShadowDialog.getLatestDialog()?.window?.decorView?.let { composeRoot(it) })
        // Takes the first clickable node in depth-first order.
        val button = checkNotNull(find(root.semanticsOwner.unmergedRootSemanticsNode) { it.config.getOrNull(SemanticsActions.OnClick) != null })
        // a user's tap reaches a button only while it is enabled
        assertNull(button.config.getOrNull(SemanticsProperties.Disabled))
        button.config[SemanticsActions.OnClick].action!!.invoke()
        // Runs whatever the click posted to the main looper before the flag is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(confirmed)
    }

    /**
     * Depth-first, the node itself before its children.
     */
    private fun find(node: SemanticsNode, test: (SemanticsNode) -> Boolean): SemanticsNode? =
        node.takeIf(test) ?: node.children.firstNotNullOfOrNull { find(it, test) }

    /**
     * Returns the first Compose root found depth-first, or null if the tree has none.
     */
    private fun composeRoot(view: View): ViewRootForTest? = when (view) {
        is ViewRootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { composeRoot(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Collects the node's own texts and then those of its children, recursively, in tree order.
     */
    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }
}
