package privacy.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.view.WindowManagerGlobal
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.gen8.core.Gen8MainActivity
import com.welvelia.android.gen8.core.app.account.LoginActivity
import com.welvelia.android.normeren.R
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.AndroidHost
import standin.PrivacyHandler.Question
import standin.ShadowMediaDrm
import standin.StandInBackend
import standin.StartBackend
import java.time.Duration

/**
 * Consents as a user meets them from the start command (the whole stand-in backend with the start
 * data): the sign-in's consent step answers the start data's questions; at the next start the
 * consent dialog over the main screen asks the question the service added, and More >
 * Recommendations shows the RECO consent and changes it.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3WindowSizeClassApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMediaDrm::class, AndroidHost.ShadowWifi::class])
class PrivacyFromTheStartTest {

    companion object {
        @ClassRule @JvmField val start = StartBackend()
        private val backend get() = start.backend
    }

    private val app: Gen8Application = ApplicationProvider.getApplicationContext()

    @Test
    fun theNextStartAsksTheNewQuestionAndRecommendationsFollowTheConsent() {
        // the host's start of the process, then sign-in from the start, accepting the consent step
        AndroidHost.start(app)
        val login = Robolectric.buildActivity(LoginActivity::class.java, Intent(app, LoginActivity::class.java)).setup().get()
        waitFor { login.findViewById<Button>(R.id.prospect_already_subscribed) }.performClick()
        waitFor { login.findViewById<EditText>(R.id.loginField) }.setText(backend.login)
        login.findViewById<EditText>(R.id.loginPasswordField).apply { setText(backend.password) }.onEditorAction(EditorInfo.IME_ACTION_DONE)
        val consent = waitFor { login.supportFragmentManager.findFragmentByTag("privacy_dialog") as DialogFragment? }
        consent.requireDialog().window!!.decorView.findViewById<Button>(R.id.accept_button).performClick()
        waitFor { shadowOf(login).nextStartedActivity }
        val line = "siebel-" + backend.login
        assertEquals(mapOf("RECO" to true, "STATS" to true), backend.privacy.consentsOf(line))

        // the next start: the service asks a new question, which the dialog over the main screen shows
        backend.privacy.ask("REQUEST_OPTIN_ALL", "Your choices", "We use your data to...", Question("ADS", "Targeted ads"))
        Robolectric.buildActivity(Gen8MainActivity::class.java).setup()
        waitFor { shown("We use your data to...") }
        click(waitFor { clickable(app.getString(R.string.consent_opt_in_text)) })
        waitFor { backend.privacy.consentsOf(line)["ADS"] }

        // More > Recommendations: the switch shows the consent; a tap changes it, and it stays
        click(waitFor { clickable("More") })
        click(waitFor { clickable(app.getString(R.string.more_recommendations_title)) })
        waitFor { shown("Recommendations for you") }
        assertEquals(ToggleableState.On, waitFor { switch() }.config[SemanticsProperties.ToggleableState])
        click(switch()!!)
        waitFor { backend.privacy.consentsOf(line)["RECO"]?.takeIf { !it } }
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
        assertEquals(ToggleableState.Off, switch()!!.config[SemanticsProperties.ToggleableState])
    }

    private fun switch(): SemanticsNode? = nodes().lastOrNull { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }

    /** The semantics nodes of every shown window (the activity's and the dialogs'), laid out as a frame would. */
    private fun nodes(): List<SemanticsNode> =
        WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }.flatMap(::views).filterIsInstance<ViewRootForTest>()
            .onEach { it.measureAndLayoutForTest() }
            .flatMap { root -> root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }

    private fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun label(node: SemanticsNode): String? =
        node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ")
            ?: node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")

    private fun shown(text: String): SemanticsNode? =
        nodes().lastOrNull { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text.trim() == text } }

    private fun clickable(text: String): SemanticsNode? =
        nodes().lastOrNull { it.config.getOrNull(SemanticsActions.OnClick) != null && label(it)?.trim() == text }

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
