package com.welvelia.android.gen8.core.app.remote

import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.Spinner
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import app.glide.Ids
import app.settings.AppInfo
import com.welvelia.android.gen8.core.Gen8Application
import hostscan.HostScanner
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import standin.AndroidHost
import standin.BoxStandIn
import standin.BoxWebSocketStandIn
import standin.ShadowMediaDrm
import standin.StandInBackend
import ui.common.remoteControlButton
import java.util.concurrent.TimeUnit

/**
 * The remote screen from the start: the host's start-up (AndroidHost), the start's backend and its
 * two boxes (a TCP one and a WebSocket one, in the box-hosts setting). The top bar's remote button
 * offers both boxes; each box picked is connected, gets the keys pressed, and is switched off and
 * on again from the power key.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMediaDrm::class, AndroidHost.ShadowWifi::class])
class RemoteActivityTest {

    private val app: Gen8Application = ApplicationProvider.getApplicationContext()

    @Test
    fun theTopBarsRemoteButtonDrivesEachBoxOfTheStart() {
        AndroidHost.start(app)
        // a screen with the top bar's remote button; the app comes to the front
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        host.setContent { remoteControlButton() }

        // the OK key as each link sends it: the TCP box's line, the WebSocket box's message
        for ((i, ok) in listOf("9  1", "\"key\":\"ok\"").withIndex()) {
            val box = backend.boxes[i]
            val name = backend.boxHosts.split(",")[i].substringBefore("=")
            val received = if (box is BoxStandIn) box.received else (box as BoxWebSocketStandIn).received
            val powerOn = { if (box is BoxStandIn) box.powerOn else (box as BoxWebSocketStandIn).powerOn }
            // both boxes found: the button opens the box menu, and the user picks one
            await("the remote button") { clickables().singleOrNull()?.takeIf { app.sessionManager.remoteControls.models.value?.size == 2 } }
                .let(::click)
            click(await("$name in the menu") { clickables().firstOrNull { text(it) == name } })
            val screen = Robolectric.buildActivity(RemoteActivity::class.java, shadowOf(host).nextStartedActivity).setup()
            val remote = screen.get()
            val power = remote.findViewById<RemoteButton>(Ids.remote_button_first)
            // the screen connects the box in use, if any (the first found, if none); once connected,
            // the user picks the box in its list
            await("the screen's box connected") { power.takeIf { it.isEnabled && app.sessionManager.remoteControls.selectedModel.value?.isReady == true } }
            val list = remote.findViewById<Spinner>(Ids.remote_spinner)
            list.setSelection((0 until list.count).first { list.getItemAtPosition(it) == name })
            await("$name connected") { power.takeIf { it.isEnabled && app.sessionManager.remoteControls.selectedModel.value?.name == name } }
            await("the directional pad") { remote.window.decorView.findViewWithTag<View>("ok")?.takeIf { it.isShown } }.performClick()
            await("the OK key at $name") { received.takeIf { r -> r.any { ok in it } } }

            power.performClick()
            await("$name switched off") { powerOn().takeIf { !it } }
            assertTrue("the power key can switch it on again", power.isEnabled)
            power.performClick()
            await("$name switched on") { powerOn().takeIf { it } }
            // the user closes the screen
            remote.findViewById<View>(Ids.remote_close).performClick()
            screen.pause().stop().destroy()
        }
    }

    private fun <T> await(what: String, read: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            WindowManagerGlobal.getInstance().windowViews.flatMap(::roots).forEach { it.measureAndLayoutForTest() }
            read()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what (${app.sessionManager.remoteControls.selectedModel.value})")
    }

    private fun roots(view: View): List<ViewRootForTest> = (view as? ViewRootForTest)?.let(::listOf)
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { roots(g.getChildAt(it)) } }.orEmpty()

    /** The clickable Compose nodes of every shown window (the screen and its menu). */
    private fun clickables(): List<SemanticsNode> = WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }.flatMap(::roots)
        .flatMap { all(it.semanticsOwner.rootSemanticsNode) }.filter { it.config.getOrNull(SemanticsActions.OnClick) != null }

    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::all)

    private fun text(node: SemanticsNode): String =
        all(node).flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.joinToString(" ") { it.text }

    private fun click(node: SemanticsNode) = node.config[SemanticsActions.OnClick].action!!.invoke()

    companion object {
        private lateinit var backend: StandInBackend

        @JvmStatic
        @BeforeClass
        fun startBackend() {
            backend = StandInBackend.start()
            System.setProperty(AppInfo.BASE_URL_PROPERTY, backend.baseUrl)
            System.setProperty(HostScanner.HOSTS_PROPERTY, backend.boxHosts)
        }

        @JvmStatic
        @AfterClass
        fun stopBackend() = backend.close()
    }
}
