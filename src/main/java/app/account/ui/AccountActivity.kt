/*
 * Hosts the account login flow in a navigation graph, and reports the outcome through an
 * AccountAuthenticatorResponse when the AccountManager launches it. onCreate reads that response
 * and the account type from the intent and logs a view event. On first creation it puts the login
 * screen on top, built from createLoginArgs and the subclass's createAccountProvider. Fragments
 * call back through LoginAccountListener to open the forgot-password or help screens, open a URL,
 * or deliver a successful login through showDialog. showDialog stores a result bundle, and finish
 * hands it to the authenticator response or reports a cancellation when none was stored.
 */
package app.account.ui

import sdk.account.AccountSdk
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.annotation.ArrayRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import app.account.ui2.LoginAccountListener
import app.navigation.NavigationHelper.navigateSafely
import app.navigation.NavigationHelper.toErrorEvent
import com.dalrera.android.services.account.ui.fragment.ForgotPasswordFragment
import com.dalrera.android.services.account.ui.fragment.LoginFragment
import com.dalrera.android.services.account.ui.fragment.LoginHelpFragment
import com.dalrera.android.services.account.ui.model.LoginAccountProvider
import com.dalrera.android.services.common.api.data.Event
import org.slf4j.LoggerFactory
import ui.binding.FragmentToolbarBinding

abstract class AccountActivity : AppCompatActivity(), LoginAccountListener {

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentToolbarBinding

    /**
     * Set in onCreate, and the listener callbacks navigate through it, so they depend on onCreate
     * having run.
     */
    private lateinit var navHost: NavHostFragment

    // Account manager support
    open var authenticatorResponse: AccountAuthenticatorResponse? = null
    /**
     * A non-null value means finish reports success with this bundle instead of a cancel.
     */
    open var resultBundle: Bundle? = null

    open var accountType: String? = null

    //region AppCompatActivity methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every onCreate, including recreation. It logs the library name as key and this
        // app's package name as value.
        AccountSdk.getInstance().eventRepository.onEvent(
            Event.builder().setViewType().setKey(getString(R.string.account_library_name)).setValue(packageName).build()
        )

        // Handle Account manager request
        authenticatorResponse = intent.getParcelableExtra("accountAuthenticatorResponse")
        // Notify the Authenticator Response, the request is in progress
        authenticatorResponse?.onRequestContinued()

        // May be null. It is passed unchanged to createAccountProvider.
        accountType = intent.getStringExtra("com.welvelia.android.accounts.accountType")

        binding = FragmentToolbarBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        // The layout must contain a NavHostFragment with this id, or the cast throws.
        navHost = supportFragmentManager.findFragmentById(ViewIds.navHostFragment) as NavHostFragment
        val navController = navHost.navController
        // The toolbar title and Up arrow follow the current destination, and Up is handled in
        // onSupportNavigateUp.
        NavigationUI.setupActionBarWithNavController(this, navController)

        // Each destination change goes to toErrorEvent, and only destinations for which it returns
        // a builder record an event.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            toErrorEvent(destination)?.let { eventBuilder ->
                AccountSdk.getInstance().eventRepository.onEvent(eventBuilder.build())
            }
        }
        // After a restore the NavController has already rebuilt its back stack, so navigating
        // again would push a second login screen.
        if (savedInstanceState == null) {

            // Removes any login entry and the entries above it, so the navigate below does not
            // stack a second one.
            navController.popBackStack(ViewIds.loginFragment, true)

            val args = intent?.let { intent ->
                val username = intent.getStringExtra("com.welvelia.android.accounts.username")
                // Confirmation mode is chosen only when the data string equals this exact path.
                // Any other data, or none, gives normal login.
                val isPasswordConfirmation = "/theme/account/cc2" == intent.dataString
                createLoginArgs(username, isPasswordConfirmation)
            } ?: createLoginArgs(null, false)

            navController.navigateSafely(
                destinationId = ViewIds.loginFragment,
                args = args
            )
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up is handled as Back and always reports that it was handled.
        onBackPressed()
        return true
    }

    /**
     * Builds the arguments for LoginFragment
     */
    open fun createLoginArgs(login: String?, isPasswordConfirmation: Boolean): Bundle {
        // Disconnect arguments need a login. So if the path matches but there is no username
        // extra, this falls through to createArguments(provider, null, null, false).
        return if (isPasswordConfirmation && login != null) {
            LoginFragment.createDisconnectArguments(
                accountProvider = createAccountProvider(accountType),
                login = login
            )
        } else {
            LoginFragment.createArguments(
                accountProvider = createAccountProvider(accountType),
                login = login,
                null,
                false
            )
        }
    }

    /**
     * Maps the account type, which may be null, to the provider shown on the login screen. It is
     * called on each createLoginArgs call.
     */
    abstract fun createAccountProvider(accountType: String?): LoginAccountProvider
    //endregion

    //region Account manager methods
    open fun applyResultBundle(bundle: Bundle?) {
        // finish reads resultBundle, so passing null here leads to a cancel error being sent.
        resultBundle = bundle
    }

    /**
     * No dialog is shown here. The login result is packed under the AccountManager keys, stored as
     * resultBundle, returned as the activity result, and then the activity finishes.
     */
    override fun showDialog(login: String, accountType: String, token: String) {
        // NOTE Provide to AccountManager the added account
        // Call onResult for return to the AccountManager or call super.finish()
        val intent = Intent()
        val bundle = Bundle().also {
            it.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true)
            it.putString(AccountManager.KEY_ACCOUNT_NAME, login)
            it.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType)
            it.putString(AccountManager.KEY_AUTHTOKEN, token)
        }
        // Must come before finish, so that finish delivers this bundle instead of a cancel.
        applyResultBundle(bundle)
        intent.putExtras(bundle)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * AppCompatActivity.finish override
     */
    override fun finish() {
        // Answers the authenticator only if one was passed in. A missing result bundle is reported
        // as ERROR_CODE_CANCELED.
        authenticatorResponse?.also { response ->
            val bundle = resultBundle
            if (bundle != null) {
                response.onResult(bundle)
            } else {
                response.onError(AccountManager.ERROR_CODE_CANCELED, "canceled")
            }
        }
        // Cleared so that a second finish call does not answer the response again.
        authenticatorResponse = null
        super.finish()
    }
    //endregion

    //region Navigation methods

    override fun onProviderSelected(accountProvider: LoginAccountProvider, username: String) {
        navHost.navController.navigateSafely(ViewIds.forgotPasswordFragment, ForgotPasswordFragment.buildArguments(accountProvider, username))
    }

    /**
     * Cancel takes no action and the activity stays open.
     */
    override fun onCancel() {
    }

    override fun onProvidersUpdated(accountProvider: LoginAccountProvider, providers: List<LoginAccountProvider>) {
    }

    override fun onError(url: String) {
        // NEW_TASK starts the viewer in its own task.
        val webVIewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).also {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            // If no app can handle the URL, the exception is swallowed and nothing is shown.
            startActivity(webVIewIntent)
        } catch (e: ActivityNotFoundException) {
            // No activity can open the URL
        }
    }

    override fun showChoices(@StringRes titleRes: Int, @ArrayRes contentArrayResId: Int) {
        // The title is resolved to text here, while the choices go to the help screen as an array
        // resource id.
        navHost.navController.navigateSafely(
            destinationId = ViewIds.loginHelpFragment,
            args = LoginHelpFragment.createArguments(
                getString(titleRes),
                contentArrayResId
            )
        )
    }
    //endregion

    //region Companion
    companion object {

        private val logger = LoggerFactory.getLogger(AccountActivity::class.java)
    }
    //endregion
}
