package radio

import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.welvelia.android.gen8.core.Gen8MainActivity
import com.welvelia.android.gen8.red.NormeRenApplication
import com.welvelia.android.normeren.R
import kotlinx.coroutines.runBlocking
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import standin.AndroidHost
import standin.ShadowMediaDrm
import standin.StandInBackend
import standin.StartBackend
import java.util.concurrent.TimeUnit

/**
 * More > Radios from the start (the start's backend, the host's start-up by AndroidHost): the
 * screen lists the live service's radios, and a tapped radio plays in the radio service, which the
 * screen's media controller is bound to, from the stream the stand-in serves.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMediaDrm::class], qualifiers = "w411dp-h891dp-port")
class RadioScreenTest {

    private val app: NormeRenApplication = ApplicationProvider.getApplicationContext()

    @Test
    fun aTappedRadioPlaysInTheRadioService() {
        AndroidHost.start(app)
        // The sign-in completes before the activity is built, so the main screen opens for a
        // signed-in account.
        runBlocking { app.sessionManager.authenticationDataService.login(backend.login, backend.password, app.getString(R.string.dalrera_account_sfr_type_red), null) }
        Robolectric.buildActivity(Gen8MainActivity::class.java).setup()
        click(await("More") { clickable("More") })
        click(await("Radios") { clickable("Radios") })
        click(await("Radio Un") { clickable("Radio Un") })

        await("Radio Un playing") { app.sessionManager.radioPlayer().takeIf { it.isPlaying() } }
        await("Radio Un's stream loaded") { backend.server.received.firstOrNull { it.path.startsWith("/streams/radio-1/") && it.path.endsWith(".m4s") } }
    }

    private fun <T> await(what: String, read: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            // Measures and lays out every Compose root before the read, so nodes from the latest
            // composition are present in the semantics tree.
            WindowManagerGlobal.getInstance().windowViews.flatMap(::roots).forEach { it.measureAndLayoutForTest() }
            read()?.let { return it }
            Thread.sleep(20)
        }
        // On timeout the error message lists every Text value in every window, shown or not, to
        // make the failure readable.
        throw AssertionError("timed out waiting for $what: " + WindowManagerGlobal.getInstance().windowViews.flatMap(::roots)
            .flatMap { all(it.semanticsOwner.rootSemanticsNode) }.flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() })
    }

    /**
     * A ViewRootForTest is returned as is, without searching its children; other ViewGroups are
     * searched recursively.
     */
    private fun roots(view: View): List<ViewRootForTest> = (view as? ViewRootForTest)?.let(::listOf)
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { roots(g.getChildAt(it)) } }.orEmpty()

    /** The clickable node showing [text], the last one drawn. */
    private fun clickable(text: String): SemanticsNode? = WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }
        .flatMap(::roots).flatMap { all(it.semanticsOwner.rootSemanticsNode) }.lastOrNull { node ->
            node.config.getOrNull(SemanticsActions.OnClick) != null &&
                all(node).any { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        }

    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::all)

    /**
     * Does not idle the looper itself; the next await call does that before its read.
     */
    private fun click(node: SemanticsNode) = node.config[SemanticsActions.OnClick].action!!.invoke()

    companion object {
        @ClassRule @JvmField val start = StartBackend()
        private val backend get() = start.backend
    }
}
