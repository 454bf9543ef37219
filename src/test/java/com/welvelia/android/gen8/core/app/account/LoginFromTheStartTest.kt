package com.welvelia.android.gen8.core.app.account

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ApplicationProvider
import app.settings.AppInfo
import com.google.android.material.textfield.TextInputLayout
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.normeren.R
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import standin.ShadowMediaDrm
import standin.StandInBackend
import standin.StartBackend

/**
 * The sign-in screens as a user meets them from the start command: the whole stand-in backend
 * with the start data, the app's LoginActivity as the splash screen opens it; its web pages come
 * from the backend setting, and "Forgot your password?" asks the account-security service.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3WindowSizeClassApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMediaDrm::class])
class LoginFromTheStartTest {

    companion object {
        @ClassRule @JvmField val start = StartBackend()
        private val backend get() = start.backend
    }

    private val app: Gen8Application = ApplicationProvider.getApplicationContext()

    @Test
    fun subscribeOpensTheSubscriptionPage() {
        val login = Robolectric.buildActivity(LoginActivity::class.java, Intent(app, LoginActivity::class.java)).setup()
        // the process in the foreground, as Android reports it (Robolectric runs no startup provider);
        // the process lifecycle outlives the test's application, so it is set back afterwards
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        process.currentState = Lifecycle.State.RESUMED
        try {
            val subscribe = waitFor { login.get().findViewById<Button>(R.id.prospect_subscribe) }
            val page = waitFor { subscribe.performClick(); shadowOf(login.get()).nextStartedActivity }
            assertEquals(AppInfo.readBaseUrl(app) + "web/subscribe", page.dataString)
        } finally {
            process.currentState = Lifecycle.State.CREATED
        }
    }

    @Test
    fun forgotLoginOpensItsPage() {
        val login = openLoginForm()
        login.get().findViewById<View>(R.id.loginForgotLoginText).performClick()
        assertEquals(AppInfo.readBaseUrl(app) + "web/forgot-login", waitFor { shadowOf(login.get()).nextStartedActivity }.dataString)
    }

    @Test
    fun aForgottenPasswordOffersTheAccountsSmsAndEmail() {
        val media = askForMedia(backend.login)
        val choices = waitFor { media.findViewById<RadioGroup>(R.id.forgot_password_fragment_media).takeIf { it.childCount == 2 } }
        val texts = (0 until choices.childCount).map { (choices.getChildAt(it) as RadioButton).text.toString() }
        assertEquals(listOf(app.getString(R.string.password_choice_sms, "06 ** ** ** 12"),
            app.getString(R.string.password_choice_email, "v***@example.test")), texts)
    }

    @Test
    fun aForgottenPasswordOfAnUnknownLoginIsRefusedOnTheLoginField() {
        val media = askForMedia("nobody@example.test")
        val layout = media.findViewById<TextInputLayout>(R.id.forgot_password_fragment_login_layout)
        val expected = app.getString(R.string.password_bad_login, app.restrictedModeProvider.getSubtitle(app))
        assertEquals(expected, waitFor { layout.error?.toString() })
    }

    @Test
    fun anUnknownLoginIsToldOnTheLoginField() {
        val activity = openLoginForm().get()
        activity.findViewById<EditText>(R.id.loginField).setText("nobody@example.test")
        val password = activity.findViewById<EditText>(R.id.loginPasswordField)
        password.setText("any-password")
        password.onEditorAction(EditorInfo.IME_ACTION_DONE)
        val layout = activity.findViewById<TextInputLayout>(R.id.loginLayout)
        assertEquals("No account was found for this login.", waitFor { layout.error?.toString() })
    }

    /** "Forgot your password?" on the login form with [user] typed, then the form's button. */
    private fun askForMedia(user: String): LoginActivity {
        val activity = openLoginForm().get()
        activity.findViewById<EditText>(R.id.loginField).setText(user)
        activity.findViewById<View>(R.id.loginForgotPasswordText).performClick()
        waitFor { activity.findViewById<Button>(R.id.forgot_password_fragment_button) }.performClick()
        return activity
    }

    /** LoginActivity as the splash screen starts it, then "already a customer" on its home screen. */
    private fun openLoginForm(): ActivityController<LoginActivity> {
        val login = Robolectric.buildActivity(LoginActivity::class.java, Intent(app, LoginActivity::class.java)).setup()
        waitFor { login.get().findViewById<Button>(R.id.prospect_already_subscribed) }.performClick()
        waitFor { login.get().findViewById<View>(R.id.loginField) }
        return login
    }

    /** Runs the main looper until [value] gives something, for at most ten seconds. */
    private fun <T : Any> waitFor(value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(10)
        }
        return checkNotNull(value()) { "nothing came" }
    }
}
