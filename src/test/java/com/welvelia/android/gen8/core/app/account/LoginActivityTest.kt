/*
 * Signs in through the real Gen8Application against one StandInServer shared by every test of the
 * class, set up with two accounts, account-security media, line data and a privacy question. Each
 * test opens LoginActivity as the splash screen does and reaches the form through "already a
 * customer". It then types the login and password, confirms from the keyboard and polls with
 * waitFor, which idles the main looper until a view or value appears. Outcomes are read from the
 * fields' errors, the next started activity, the session manager's user state, the system
 * AccountManager and what the handlers recorded.
 */
package com.welvelia.android.gen8.core.app.account

import android.accounts.AccountManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import app.settings.AppInfo
import com.google.android.material.textfield.TextInputLayout
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.gen8.core.Gen8MainActivity
import com.welvelia.android.normeren.R
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.AscHandler
import standin.CasHandler
import standin.DaltevelRightsHandler
import standin.GaiaProfilesHandler
import standin.HeimdallHandler
import standin.PrivacyHandler
import standin.ShadowMediaDrm
import standin.StandInServer

/**
 * Sign-in as the splash screen opens it, through the real application: the home screen, "already a
 * customer", the login form; the stand-in sign-in service accepts [LOGIN] / [PASSWORD] only.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3WindowSizeClassApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMediaDrm::class])
class LoginActivityTest {

    companion object {
        const val LOGIN = "alice@red.fr"
        const val PASSWORD = "Secret-1"
        /**
         * The token the CasHandler issues for LOGIN; the PrivacyHandler is built with it.
         */
        const val TOKEN = "cas-alice-1"
        const val OTHER = "bob@sfr.fr"

        private lateinit var server: StandInServer
        private lateinit var privacy: PrivacyHandler
        private lateinit var asc: AscHandler

        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Both logins share PASSWORD. newToken gives LOGIN the fixed TOKEN and any other login
            // "cas-" followed by that login.
            val cas = CasHandler(mapOf(LOGIN to PASSWORD, OTHER to PASSWORD), newToken = { if (it == LOGIN) TOKEN else "cas-$it" })
            privacy = PrivacyHandler(TOKEN).ask("REQUEST_OPTIN_ALL", "Your choices", "We use your data to...",
                PrivacyHandler.Question("RECO", "Recommendations"))
            // Two media for LOGIN, SMS first, then email; the forgotten-password test waits for
            // exactly two options.
            asc = AscHandler(cas, mapOf(LOGIN to listOf(AscHandler.Media("SMS", "06 ** ** ** 12"), AscHandler.Media("EMAIL", "a***@red.fr"))))
            // LOGIN and OTHER get lines with different brand values; the test for a customer of
            // another operator relies on OTHER's line.
            server = StandInServer(
                cas, asc,
                HeimdallHandler(cas).setLines(LOGIN, listOf(HeimdallHandler.LandLine("ACTIVE", "RED", offerType = "FIBER")))
                    .setLines(OTHER, listOf(HeimdallHandler.LandLine("ACTIVE", "SFR", offerType = "4P"))),
                DaltevelRightsHandler(cas), GaiaProfilesHandler(cas), privacy
            ).start()
            // Set before any test runs, so each test's application calls this server.
            System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.close()
    }

    private val app: Gen8Application = ApplicationProvider.getApplicationContext()

    @Test
    fun signInThenConsentThenTheMainScreen() {
        val login = openLoginForm()
        submit(login, LOGIN, PASSWORD)

        // the consent step of the signed-in line
        val dialog = waitFor { login.get().supportFragmentManager.findFragmentByTag("privacy_dialog") as DialogFragment? }
        dialog.requireDialog().window!!.decorView.findViewById<Button>(R.id.accept_button)!!.performClick()

        val next = waitFor { shadowOf(login.get()).nextStartedActivity }
        assertEquals(Gen8MainActivity::class.java.name, next.component!!.className)
        // Consents are kept under a key built from the login; accepting turns the single RECO
        // question on.
        assertEquals(mapOf("RECO" to true), privacy.consentsOf("siebel-$LOGIN"))
        // the session is active and the account kept by the system account manager
        val accountType = app.getString(R.string.dalrera_account_sfr_type_red)
        // getUserState suspends; !! fails the test if no user is signed in.
        assertEquals(LOGIN, runBlocking { app.sessionManager.authenticationDataService.getUserState() }!!.login)
        assertEquals(LOGIN, AccountManager.get(app).getAccountsByType(accountType).single().name)
    }

    @Test
    fun aWrongPasswordIsRefusedOnThePasswordField() {
        val login = openLoginForm()
        submit(login, LOGIN, "wrong")

        val layout = login.get().findViewById<TextInputLayout>(R.id.loginPasswordLayout)
        // Waits until the password layout shows an error, then compares it with the server-error
        // text.
        val error = waitFor { layout.error?.toString() }
        assertEquals(app.getString(R.string.authent_error_server), error)
        assertNull(runBlocking { app.sessionManager.authenticationDataService.getUserState() })
    }

    @Test
    fun aCustomerOfAnotherOperatorIsNotSignedIn() {
        val login = openLoginForm()
        submit(login, OTHER, PASSWORD)

        // A customer of another operator gets the message in the form's error text, not on a
        // field.
        val error = login.get().findViewById<TextView>(R.id.loginErrorText)
        assertEquals(app.getString(R.string.ed_sfr), waitFor { error.text.toString().takeIf { it.isNotEmpty() } })
        assertNull(runBlocking { app.sessionManager.authenticationDataService.getUserState() })
    }

    @Test
    fun anEmptyPasswordIsAskedFor() {
        val login = openLoginForm()
        // The request count before submitting, so only requests this submit caused are checked.
        val sent = server.received.size
        submit(login, LOGIN, "  ")

        // Checked without waiting: the blank password is refused without a request, already after
        // submit's single idle.
        assertEquals(app.getString(R.string.login_fragment_password_missing),
            login.get().findViewById<TextInputLayout>(R.id.loginPasswordLayout).error.toString())
        // nothing is sent to the sign-in service
        assertTrue(server.received.drop(sent).none { it.path == "/cas/createToken" })
    }

    @Test
    fun aForgottenPasswordIsResetBySmsThenBackToTheForm() {
        val login = openLoginForm()
        val activity = login.get()
        // Typed before the forgotten-password link is tapped, so the next screen carries it over.
        activity.findViewById<EditText>(R.id.loginField).setText(LOGIN)
        activity.findViewById<View>(R.id.loginForgotPasswordText).performClick()

        // the login is carried over; the media come from the account-security service
        waitFor { activity.findViewById<Button>(R.id.forgot_password_fragment_button) }.performClick()
        val media = waitFor { activity.findViewById<RadioGroup>(R.id.forgot_password_fragment_media).takeIf { it.childCount == 2 } }
        // check takes a view id; the option whose id is 1 is chosen.
        media.check(1)
        activity.findViewById<Button>(R.id.forgot_password_fragment_button).performClick()

        // lastOrNull, because the AscHandler lives for the whole class and earlier tests may have
        // recorded resets.
        assertEquals(LOGIN, waitFor { asc.resets.lastOrNull() }.login)
        // the confirmation dialog's button leads back to the login form
        val title = app.getString(R.string.forgot_password_success_title)
        val dialog = waitFor {
            // toString on a missing title gives "null", which does not match the title, so only
            // the success dialog is picked.
            ShadowDialog.getShownDialogs().firstOrNull { it.isShowing && it.findViewById<TextView>(R.id.dialogTitle)?.text.toString() == title }
        }
        dialog.findViewById<Button>(R.id.okButton).performClick()
        // "ft_l" is the login form's fragment tag, as the troubleshooting test checks.
        waitFor { activity.supportFragmentManager.findFragmentByTag("ft_l") }
    }

    @Test
    fun reportingAnIssueOpensTheTroubleshootingHelpAndBackReturns() {
        val login = openLoginForm()
        val activity = login.get()
        activity.findViewById<View>(R.id.loginReportIssueText).performClick()

        // "ft_lt" tags the troubleshooting help.
        waitFor { activity.supportFragmentManager.findFragmentByTag("ft_lt") }
        activity.findViewById<View>(R.id.troubleshooting_back).performClick()
        // One idle runs the back navigation before the container's fragment is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("ft_l", activity.supportFragmentManager.findFragmentById(R.id.gen8_main_login)!!.tag)
    }

    @Test
    fun afterACredentialErrorThePasswordIsConfirmedForTheSameLogin() {
        // a signed-in customer, whose account the system account manager keeps
        val accountType = app.getString(R.string.dalrera_account_sfr_type_red)
        // Signed in beforehand, so the system account manager already holds the account.
        runBlocking { app.sessionManager.authenticationDataService.login(LOGIN, PASSWORD, accountType, null) }
        // as Gen8BaseActivity.manageCredentialError opens it
        val login = Robolectric.buildActivity(LoginActivity::class.java, LoginActivity.newIntent(app, LOGIN)).setup()
        val activity = login.get()
        val loginField = waitFor { activity.findViewById<EditText>(R.id.loginField) }
        assertEquals(LOGIN, loginField.text.toString())
        assertTrue(!loginField.isEnabled)

        val passwordField = activity.findViewById<EditText>(R.id.loginPasswordField)
        passwordField.setText(PASSWORD)
        // IME_ACTION_DONE submits the same way submit does, without touching the login field.
        passwordField.onEditorAction(EditorInfo.IME_ACTION_DONE)

        val next = waitFor { shadowOf(activity).nextStartedActivity }
        assertEquals(Gen8MainActivity::class.java.name, next.component!!.className)
        // Still exactly one account for the type after signing in again.
        assertEquals(LOGIN, AccountManager.get(app).getAccountsByType(accountType).single().name)
    }

    /** LoginActivity as the splash screen starts it, then "already a customer" on its home screen. */
    private fun openLoginForm(): ActivityController<LoginActivity> {
        val login = Robolectric.buildActivity(LoginActivity::class.java, Intent(app, LoginActivity::class.java)).setup()
        // The home screen's "already a customer" button leads to the form; the login field
        // appearing marks the form as ready.
        waitFor { login.get().findViewById<Button>(R.id.prospect_already_subscribed) }.performClick()
        waitFor { login.get().findViewById<View>(R.id.loginField) }
        return login
    }

    /** Types the login and password and confirms from the keyboard. */
    private fun submit(login: ActivityController<LoginActivity>, user: String, password: String) {
        val activity = login.get()
        activity.findViewById<EditText>(R.id.loginField).setText(user)
        val passwordField = activity.findViewById<EditText>(R.id.loginPasswordField)
        passwordField.setText(password)
        passwordField.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // Only one idle here; callers wait for results with waitFor.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper until [value] gives something, for at most ten seconds. */
    private fun <T : Any> waitFor(value: () -> T?): T {
        // Returns the first non-null value. After ten seconds it tries once more, and checkNotNull
        // throws IllegalStateException with "nothing came".
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(10)
        }
        return checkNotNull(value()) { "nothing came" }
    }
}
