/*
 * Each test opens the authenticator activity with the account-type extra and types into the form
 * found through ViewIds. It then polls with waitFor, which idles the main looper until a view or
 * value appears. Success shows as RESULT_OK with account name, type and a token, plus one account
 * in AccountManager; failure shows as an error on the layout and no account. The
 * forgotten-password test walks the help link, the login-link sheet's list and the media choice
 * until the SignInFixture records a reset.
 */
package com.welvelia.android.gen8.core.app.account

import android.accounts.AccountManager
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.login.ui2.LoginLinkHelper
import app.account.ui.ViewIds
import com.google.android.material.textfield.TextInputLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import standin.SignInFixture
import standin.SignInFixture.Companion.LOGIN
import standin.SignInFixture.Companion.PASSWORD

/**
 * The authenticator activity as the account authenticator's "add account" intent opens it: the
 * SDK's login form signs in through the sign-in stand-in and hands the account back.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthenticatorActivityRedTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * One fixture per test instance, closed in tearDown.
     */
    private val backend = SignInFixture(app)

    @After
    fun tearDown() = backend.close()

    @Test
    fun signingInAddsTheAccountAndAnswersWithItsToken() {
        val activity = open()
        submit(activity, LOGIN, PASSWORD)

        // takeIf gives null while the activity is not finishing, so waitFor keeps polling until it
        // is.
        waitFor { activity.get().isFinishing.takeIf { it } }
        val result = shadowOf(activity.get()).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity.get()).resultCode)
        assertEquals(LOGIN, result.getStringExtra(AccountManager.KEY_ACCOUNT_NAME))
        assertEquals(backend.accountType, result.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE))
        // Only that the token is non-empty is checked.
        assertTrue(result.getStringExtra(AccountManager.KEY_AUTHTOKEN)!!.isNotEmpty())
        assertEquals(LOGIN, AccountManager.get(app).getAccountsByType(backend.accountType).single().name)
    }

    @Test
    fun aPasswordWithSpacesSignsInAsTyped() {
        // Changed on the fixture before the activity opens; the typed password must reach it
        // unchanged, spaces included.
        backend.cas.setPassword(LOGIN, "my secret 1")
        val activity = open()
        submit(activity, LOGIN, "my secret 1")

        waitFor { activity.get().isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(activity.get()).resultCode)
    }

    @Test
    fun aWrongPasswordIsShownAndNoAccountIsAdded() {
        val activity = open()
        submit(activity, LOGIN, "wrong")

        val layout = activity.get().findViewById<TextInputLayout>(ViewIds.emailLayout)
        // Waits until the layout shows an error, then checks that the activity stays open and that
        // no account exists for the type.
        waitFor { layout.error }
        assertFalse(activity.get().isFinishing)
        assertTrue(AccountManager.get(app).getAccountsByType(backend.accountType).isEmpty())
    }

    @Test
    fun aForgottenPasswordIsResetThroughTheChosenMedium() {
        val activity = open()
        val screen = activity.get()
        // the form's help link opens the login-link sheet; its first link is "forgotten password"
        waitFor { screen.findViewById<TextView>(ViewIds.helpText) }.performClick()
        val links = waitFor { linkSheetList(screen) }
        // Lays the list out by hand at 1000 by 1000 so it binds view holders. Without the layout,
        // position 0 has no holder and the !! below fails.
        links.measure(1000, 1000)
        links.layout(0, 0, 1000, 1000)
        links.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(ViewIds.loginLinkItem).performClick()
        waitFor { screen.findViewById<EditText>(ViewIds.inputField) }.setText(LOGIN)
        screen.findViewById<Button>(ViewIds.submitButton).performClick()

        // the media the account-security service knows for the login, then the SMS one
        val media = waitFor { screen.findViewById<RadioGroup>(ViewIds.optionGroup).takeIf { it.childCount == 2 } }
        // RadioGroup.check takes a view id, so this selects the option whose id is 1.
        media.check(1)
        screen.findViewById<Button>(ViewIds.submitButton).performClick()

        // firstOrNull suits a fixture created for this test alone.
        val reset = waitFor { backend.asc.resets.firstOrNull() }
        assertEquals(LOGIN, reset.login)
        // Waits until the title names the masked SMS medium.
        waitFor { screen.findViewById<TextView>(ViewIds.titleView).text.toString().takeIf { it.contains("06 ** ** ** 12") } }
    }

    /** The list of the login-link sheet once it is shown. */
    private fun linkSheetList(screen: AuthenticatorActivityRed): RecyclerView? {
        // Collects fragments at every depth, since the sheet may be a child fragment.
        fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
        // Null until the sheet is added, which keeps waitFor polling.
        val sheet = all(screen.supportFragmentManager).filterIsInstance<LoginLinkHelper.LoginLinkSheet>().firstOrNull() ?: return null
        fun find(v: View): RecyclerView? = v as? RecyclerView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // The list lives in the sheet's dialog window, so the search starts at that window's decor
        // view.
        return sheet.dialog?.window?.decorView?.let { find(it) }
    }

    /** The intent AccountAuthenticator.addAccount answers with. */
    private fun open(): ActivityController<AuthenticatorActivityRed> {
        // Built like the intent addAccount answers with, account-type extra included.
        val intent = Intent(app, AuthenticatorActivityRed::class.java)
            .putExtra("com.welvelia.android.accounts.accountType", backend.accountType)
        return Robolectric.buildActivity(AuthenticatorActivityRed::class.java, intent).setup()
    }

    private fun submit(activity: ActivityController<AuthenticatorActivityRed>, login: String, password: String) {
        val screen = activity.get()
        // Only the first field is waited for; the password field and button are read right after
        // it.
        waitFor { screen.findViewById<EditText>(ViewIds.accountInput) }.setText(login)
        screen.findViewById<EditText>(ViewIds.emailInput).setText(password)
        screen.findViewById<Button>(ViewIds.primaryButton).performClick()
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
