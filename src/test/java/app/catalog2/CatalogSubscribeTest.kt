package app.catalog2

import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import app.account.extensions.getParcelableCompat
import app.details.ContentFipFragment
import com.dalrera.android.tv.live.model.Channel
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.gen8.core.Gen8MainActivity
import com.welvelia.android.gen8.core.app.fip.FipActivity
import com.welvelia.android.normeren.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import standin.AndroidHost
import standin.ShadowMediaDrm
import standin.StandInBackend
import standin.StartBackend
import java.util.concurrent.TimeUnit

/**
 * The TV-options shop of More, as the start's stand-in backend (stubs/data) opens it to the start
 * account: an option ordered while unpaid is refused and the user is told; once payments are
 * accepted, an option that forces the checkout asks for the one-time code, refuses a wrong one and
 * subscribes with the right one, then opens the page of the option's channel (a channel of the start data).
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3WindowSizeClassApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMediaDrm::class], qualifiers = "w411dp-h891dp-port")
class CatalogSubscribeTest {

    companion object {
        @ClassRule @JvmField val start = StartBackend()
        private val backend get() = start.backend
    }

    private val app: Gen8Application = ApplicationProvider.getApplicationContext()

    @Test
    fun anOptionIsRefusedUnpaidThenSubscribedWithTheOneTimeCode() {
        runBlocking { app.sessionManager.authenticationDataService.login(backend.login, backend.password, app.getString(R.string.dalrera_account_sfr_type_red), null) }
        // the host's start-up (androidx.startup's process lifecycle, which the remote switches observe)
        AndroidHost.start(app)
        val main = Robolectric.buildActivity(Gen8MainActivity::class.java).setup().get()
        // the remote "enableTvi" switch of the start data (the init-app answer) opens the shop
        waitFor { app.sessionManager.featureConfig.isTvi.takeIf { it } }
        click(waitFor { clickable(app.getString(R.string.nav_more)) })
        click(waitFor { clickable(app.getString(R.string.shop_title)) })

        // unpaid: the cart refuses the order and the shop tells the user
        order(main, "Pack Cinema")
        waitFor { texts().takeIf { app.getString(R.string.subscribe_option_failure) in it } }
        assertTrue(backend.catalog.tviSubscriptions.isEmpty())

        backend.catalog.acceptPayments()
        val otp = order(main, "Pack Sport")
        val code = otp.find(R.id.otp_input) as EditText
        code.setText("000000")
        otp.find(R.id.close_button).performClick()
        waitFor { otp.find(R.id.error_view).takeIf { it.isShown } }
        assertTrue(backend.catalog.tviSubscriptions.isEmpty())

        code.setText("482915")
        otp.find(R.id.close_button).performClick()
        val channel = waitFor {
            generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.component?.className == FipActivity::class.java.name }
        }
        assertTrue(channel.extras!!.keySet().map { channel.extras!!.getString(it) }.containsAll(listOf("Pack Sport", "330")))
        assertEquals(listOf("opt-sport"), backend.catalog.tviSubscriptions)
        // the page of the option's channel, a channel of the start data
        val page = Robolectric.buildActivity(FipActivity::class.java, channel).setup().get()
        assertEquals("Canal Info", waitFor {
            page.supportFragmentManager.fragments.filterIsInstance<ContentFipFragment>().firstOrNull()?.arguments?.getParcelableCompat("bkp_channel", Channel::class.java)
        }.title)
    }

    /** Opens the option [name] of the shop, confirms its (cheapest) choice, and gives the sheet that follows. */
    private fun order(main: FragmentActivity, name: String): Fragment {
        click(waitFor { clickable(name) })
        val details = waitFor { main.supportFragmentManager.findFragmentByTag("CatalogScreen") as? DialogFragment }
        // with several choices, the user checks the first one
        waitFor {
            details.view?.let(::all).orEmpty().filterIsInstance<RadioButton>().firstOrNull()?.takeIf { !it.isChecked }?.performClick()
            details.view?.findViewById<Button>(R.id.metaOptionConfirmButton)?.takeIf { it.isEnabled }
        }.performClick()
        val confirm = waitFor { details.childFragmentManager.fragments.lastOrNull()?.takeIf { it.view != null } }
        confirm.find(R.id.confirm_subscribe_option_dialog_confirm_button).performClick()
        return waitFor { confirm.takeIf { !it.isAdded } ?: confirm.childFragmentManager.fragments.lastOrNull()?.takeIf { it.view != null } }
    }

    private fun Fragment.find(id: Int): View = requireView().findViewById(id)

    private fun click(node: SemanticsNode) {
        node.config[SemanticsActions.OnClick].action!!.invoke()
    }

    /** Runs the main looper until [value] gives something, for at most twenty seconds. */
    private fun <T : Any> waitFor(value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            // Robolectric draws no frames: the Compose roots are laid out as a frame would
            roots().forEach { it.measureAndLayoutForTest() }
            value()?.let { return it }
            Thread.sleep(20)
        }
        return checkNotNull(value()) { "timed out: ${texts()} " + backend.server.received.map { it.method + " " + it.path } }
    }

    private fun all(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    private fun roots(): List<ViewRootForTest> =
        WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }.flatMap(::all).filterIsInstance<ViewRootForTest>()

    private fun nodes(): List<SemanticsNode> = roots().flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }

    private fun labels(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    private fun texts(): List<String> = nodes().flatMap(::labels)

    /** The clickable item showing (or described by) [label], the last one drawn. */
    private fun clickable(label: String): SemanticsNode? =
        nodes().lastOrNull { it.config.getOrNull(SemanticsActions.OnClick) != null && label in labels(it) }
}
