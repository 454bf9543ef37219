package devices

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.gen8.core.Gen8MainActivity
import com.welvelia.android.gen8.core.app.fip.FipActivity
import com.welvelia.android.normeren.R
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.AndroidHost
import standin.Decoders
import standin.ShadowMediaDrm
import standin.StandInBackend
import standin.StartBackend
import java.time.Duration

/**
 * "My devices" as the More screen opens it, with the start data: the start data's session-controlled
 * channel (Canal Deux) watched from its page opens a live session for this device on the player's
 * first frame (on the display's surface, AndroidHost); the screen lists this device beside the
 * account's two, and deleting it (confirmed in the dialog) ends its session in the stand-in.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3WindowSizeClassApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMediaDrm::class, AndroidHost.ShadowDisplaySurface::class])
class ConnectedDevicesScreenTest {

    companion object {
        @ClassRule @JvmField val start = StartBackend()
        private val backend get() = start.backend
    }

    private val app: Gen8Application = ApplicationProvider.getApplicationContext()

    @Test
    fun watchingCanalDeuxListsThisDeviceWhoseDeletionEndsItsSession() {
        signIn()
        Decoders.installAac()
        val channels = app.sessionManager.channelRepository
        runBlocking { channels.updateChannels(true) }
        // Canal Deux's page, as the guide opens it, plays the channel
        val intent = Intent(app, FipActivity::class.java).putExtras(FipActivity.channelBundle(channels.getChannelByEpgId("192")!!, null, null))
        Robolectric.buildActivity(FipActivity::class.java, intent).setup()
        val (id, name) = waitFor { listedByTheStandIn().singleOrNull { it.first !in listOf("tv-salon", "tablet-1") } }

        Robolectric.buildActivity(Gen8MainActivity::class.java).setup()
        click(waitFor { clickable("More") })
        click(waitFor { clickable(app.getString(R.string.connected_devices_title)) })
        val row = waitFor { shown(name)?.takeIf { shown("TV salon") != null && shown("Tablette") != null } }

        // the delete icon on this device's row, then the dialog's confirmation
        val delete = waitFor {
            nodes().firstOrNull { (_, n) -> label(n) == app.getString(R.string.delete_device_content_description) &&
                n.config.getOrNull(SemanticsActions.OnClick) != null &&
                n.boundsInRoot.center.y in row.boundsInRoot.top..row.boundsInRoot.bottom }?.second
        }
        click(delete)
        click(waitFor { clickable(app.getString(R.string.delete_device_dialog_confirm)) })

        waitFor { Unit.takeIf { shown(name) == null && shown("TV salon") != null } }
        assertTrue(listedByTheStandIn().none { it.first == id })
    }

    private fun signIn() {
        runBlocking { app.sessionManager.authenticationDataService.login(backend.login, backend.password, app.getString(R.string.dalrera_account_sfr_type_red), null) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The devices (id, name) the stand-in lists for the account now: its own and those holding a live session. */
    private fun listedByTheStandIn(): List<Pair<String, String>> {
        val token = runBlocking { app.sessionManager.authenticationDataService.getToken() }
        val url = backend.baseUrl + "asgard/asgard-domain/public/listDevice?token=$token"
        val body = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body!!.string() }
        return Regex("\"deviceId\":\"([^\"]+)\",\"deviceName\":\"([^\"]+)\"").findAll(body).map { it.groupValues[1] to it.groupValues[2] }.toList()
    }

    /** The semantics nodes of every shown window (the activity's and the dialogs'), laid out as a frame would. */
    private fun nodes(): List<Pair<ViewRootForTest, SemanticsNode>> =
        WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }.flatMap(::views).filterIsInstance<ViewRootForTest>()
            .onEach { it.measureAndLayoutForTest() }
            .flatMap { root -> root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true).map { root to it } }

    private fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun label(node: SemanticsNode): String? =
        node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ")
            ?: node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")

    private fun shown(text: String): SemanticsNode? = nodes().lastOrNull { (_, n) -> label(n)?.trim() == text }?.second

    private fun clickable(text: String): SemanticsNode? =
        nodes().lastOrNull { (_, n) -> n.config.getOrNull(SemanticsActions.OnClick) != null && label(n)?.trim() == text }?.second

    private fun click(node: SemanticsNode) {
        node.config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper until [value] gives something, for at most twenty seconds. */
    private fun <T : Any> waitFor(value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            value()?.let { return it }
            Thread.sleep(20)
        }
        return checkNotNull(value()) { "nothing came" }
    }
}
