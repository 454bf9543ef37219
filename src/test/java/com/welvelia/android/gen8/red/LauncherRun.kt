package com.welvelia.android.gen8.red

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import app.settings.AppInfo
import hostscan.HostScanner
import com.welvelia.android.gen8.core.Gen8MainActivity
import com.welvelia.android.gen8.core.app.account.LoginActivity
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import standin.CastStandIn
import standin.AndroidHost
import standin.ShadowMediaDrm
import standin.StandInBackend
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The README's start command: the app run as a user runs it, from the launcher, against the stand-in
 * backend of stubs/ on this machine (and the set-top-box stand-in). It signs in with the account the
 * stand-in is configured with (stubs/data/backend.json) and opens each tab of the main screen,
 * leaving what the user sees at each step under target/run/: the text of the screen (NN-step.txt) and a
 * screenshot (NN-step.png).
 *
 *     mvn -B test -Dtest=LauncherRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3WindowSizeClassApi::class, ExperimentalComposeUiApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowMediaDrm::class, AndroidHost.ShadowWifi::class, AndroidHost.ShadowStartedServices::class, AndroidHost.ShadowDisplaySurface::class, AndroidHost.ShadowStorage::class], qualifiers = "w411dp-h891dp-port-xxhdpi")
class LauncherRun {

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

    private val out = File("target/run").apply { deleteRecursively(); mkdirs() }
    private var step = 0
    private lateinit var current: Activity

    @Test
    fun fromTheLauncherToEachTab() {
        // the Cast session's stand-in (no Play services here): its receiver can be picked from the Cast buttons
        CastStandIn.install(ApplicationProvider.getApplicationContext())
        // the host's start of the process: the manifest's providers, and its services bound on demand
        AndroidHost.start(ApplicationProvider.getApplicationContext())
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val splash = Robolectric.buildActivity(NormeRenMain::class.java, launcher).setup().get().also { current = it }
        record("splash")

        val login = next(splash)
        assertEquals(LoginActivity::class.java, login.javaClass)
        record("sign-in")
        // this machine has no Google Play services: the user closes the notice, then signs in
        clickText(Regex("(?i)ok"))
        idle()
        assertTrue("sign-in form", clickText(Regex("(?i)already subscribed\\?")))
        idle()
        record("sign-in-form")
        val fields = views(login.window.decorView).filterIsInstance<EditText>().filter { it.isShown }
        fields[0].setText(backend.login)
        fields[1].setText(backend.password)
        record("sign-in-typed")
        val button = views(login.window.decorView).filterIsInstance<Button>().first { it.isShown && it.isEnabled }
        button.performClick()

        // the consent step after sign-in: the user accepts
        var main: Activity? = null
        val deadline = System.currentTimeMillis() + 30_000
        while (main == null && System.currentTimeMillis() < deadline) {
            idle()
            shadowOf(login).nextStartedActivity?.let { main = launch(it) }
            if (main == null) clickText(Regex("(?i)accept|i agree|accepter|ok|continuer"))
        }
        assertTrue("signed in, on the main screen", main is Gen8MainActivity)
        idle()
        // the main screen shows the same notice: the user closes it too
        clickText(Regex("(?i)ok"))
        settle()
        record("home")

        for (tab in listOf("Guide", "Replay & VOD", "Search", "More", "Home")) {
            assertTrue("tab $tab", clickText(Regex(Regex.escape(tab))))
            settle()
            record(tab.lowercase().replace(Regex("\\W+"), "-"))
        }
    }

    /** The activity that [from] starts next, launched as the system would. */
    private fun next(from: Activity): Activity {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            idle()
            shadowOf(from).nextStartedActivity?.let { return launch(it) }
        }
        throw AssertionError("${from.javaClass.simpleName} started nothing")
    }

    private fun launch(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get().also { current = it }
    }

    private fun idle() {
        repeat(10) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            // Robolectric draws no frames: the Compose roots are laid out as a frame would (as
            // Compose's own test rule does while it waits), so lazy lists show their items
            windows().flatMap(::views).filterIsInstance<ViewRootForTest>().forEach { it.measureAndLayoutForTest() }
            Thread.sleep(20)
        }
    }

    /** Waits, as a user does, until the screen's content has come and stays (at most 20 s). */
    private fun settle() {
        val deadline = System.currentTimeMillis() + 20_000
        var last = ""
        var same = 0
        while (same < 3 && System.currentTimeMillis() < deadline) {
            idle()
            val now = screenText()
            same = if (now == last) same + 1 else 0
            last = now
        }
    }

    /** The shown windows of the activity in front: its own and its dialogs'. */
    private fun windows(): List<View> = WindowManagerGlobal.getInstance().windowViews
        .filter { it.isShown && (it === current.window.decorView || activityOf(it.context) === current) }

    private fun activityOf(context: Context): Activity? =
        context as? Activity ?: (context as? ContextWrapper)?.baseContext?.let(::activityOf)

    private fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun nodes(): List<Pair<View, SemanticsNode>> = windows().flatMap(::views).filterIsInstance<ViewRootForTest>()
        .flatMap { root -> root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true).map { root.view to it } }

    /** Touches the top-most clickable thing whose text matches, as a finger would. */
    private fun clickText(text: Regex): Boolean {
        nodes().lastOrNull { (_, node) -> node.config.getOrNull(SemanticsActions.OnClick) != null && label(node)?.let { text.matches(it.trim()) } == true }
            ?.let { (view, node) -> touch(view, node.boundsInRoot.center.x, node.boundsInRoot.center.y); return true }
        windows().flatMap(::views).lastOrNull { it.isShown && it.isClickable && it is TextView && text.matches(it.text.toString().trim()) }
            ?.let { it.performClick(); return true }
        return false
    }

    private fun touch(view: View, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(time, time, action, x, y, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
        }
    }

    private fun label(node: SemanticsNode): String? =
        node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ")
            ?: node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")

    /** Writes the text of every shown window (views and Compose) and a screenshot of the top one. */
    private fun record(name: String) {
        idle() // the display's frames come as time passes: what is shown is laid out first
        val file = "%02d-%s".format(++step, name)
        File(out, "$file.txt").writeText(screenText())
        val top = current.window.decorView
        if (top.width > 0 && top.height > 0) {
            val bitmap = Bitmap.createBitmap(top.width, top.height, Bitmap.Config.ARGB_8888)
            Canvas(bitmap).apply { drawColor(Color.WHITE) }.let(top::draw)
            File(out, "$file.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    /** The text of every shown window (views and Compose). */
    private fun screenText(): String {
        val text = StringBuilder()
        for (window in windows()) {
            views(window).filter { it.isShown }.forEach { v ->
                if (v is TextView && v.text.isNotBlank()) text.append(v.text).append('\n')
            }
        }
        nodes().forEach { (_, node) -> label(node)?.takeIf { it.isNotBlank() }?.let { text.append(it).append('\n') } }
        return text.toString()
    }
}
