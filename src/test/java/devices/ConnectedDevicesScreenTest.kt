package devices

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
import app.settings.AppInfo
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.gen8.core.Gen8MainActivity
import com.welvelia.android.normeren.R
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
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
import standin.AsgardDomainHandler
import standin.AsgardSessionHandler
import standin.CasHandler
import standin.DaltevelRightsHandler
import standin.GaiaProfilesHandler
import standin.HeimdallHandler
import standin.ShadowMediaDrm
import standin.StandInServer
import java.time.Duration

/**
 * "My devices" as the More screen opens it: the devices the device-domain stand-in keeps for the
 * account are listed; deleting one (confirmed in the dialog) removes it there and from the list.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3WindowSizeClassApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMediaDrm::class])
class ConnectedDevicesScreenTest {

    companion object {
        const val LOGIN = "alice@red.fr"
        const val PASSWORD = "Secret-1"

        private lateinit var server: StandInServer
        private lateinit var cas: CasHandler

        @JvmStatic
        @BeforeClass
        fun startServer() {
            cas = CasHandler(mapOf(LOGIN to PASSWORD))
            val sessions = AsgardSessionHandler(cas)
            val domain = AsgardDomainHandler(cas, sessions) { "asc-$it" }
                .addDevice(LOGIN, AsgardDomainHandler.Device("tv-1", "TV salon"))
                .addDevice(LOGIN, AsgardDomainHandler.Device("tab-2", "Tablette"))
            server = StandInServer(
                cas, DaltevelRightsHandler(cas), GaiaProfilesHandler(cas), sessions, domain,
                HeimdallHandler(cas).setLines(LOGIN, listOf(HeimdallHandler.LandLine("ACTIVE", "RED", offerType = "FIBER")))
            ).start()
            System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.close()
    }

    private val app: Gen8Application = ApplicationProvider.getApplicationContext()

    @Test
    fun listsTheAccountsDevicesAndDeletesTheConfirmedOne() {
        runBlocking { app.sessionManager.accountApi.login(LOGIN, PASSWORD, app.getString(R.string.dalrera_account_sfr_type_red), null) }
        Robolectric.buildActivity(Gen8MainActivity::class.java).setup()

        click(waitFor { clickable("More") })
        click(waitFor { clickable(app.getString(R.string.connected_devices_title)) })
        val salon = waitFor { shown("TV salon")?.takeIf { shown("Tablette") != null } }

        // the delete icon on the "TV salon" row, then the dialog's confirmation
        val delete = waitFor {
            nodes().firstOrNull { (_, n) -> label(n) == app.getString(R.string.delete_device_content_description) &&
                n.config.getOrNull(SemanticsActions.OnClick) != null &&
                n.boundsInRoot.center.y in salon.boundsInRoot.top..salon.boundsInRoot.bottom }?.second
        }
        click(delete)
        click(waitFor { clickable(app.getString(R.string.delete_device_dialog_confirm)) })

        waitFor { Unit.takeIf { shown("TV salon") == null && shown("Tablette") != null } }
        assertEquals(listOf("tab-2"), listedByTheStandIn())
    }

    /** The device ids the stand-in lists for the account now. */
    private fun listedByTheStandIn(): List<String> {
        val token = runBlocking { app.sessionManager.accountApi.getToken() }
        val url = server.baseUrl + "asgard/asgard-domain/public/listDevice?token=$token"
        val body = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body!!.string() }
        return Regex("\"deviceId\":\"([^\"]+)\"").findAll(body).map { it.groupValues[1] }.toList()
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
