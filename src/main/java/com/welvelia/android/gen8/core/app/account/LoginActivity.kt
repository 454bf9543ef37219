/*
 * Runs the login flow by swapping fragments in the gen8_main_login container in answer to
 * callbacks from the login, password, troubleshooting and privacy screens. At creation it shows
 * either a login confirmation screen, when started with the newIntent extras, or the home fragment
 * from the application's restricted-mode provider. Every screen change goes through
 * commitFragment: its back stack names decide how back navigation behaves, and its tags decide the
 * toolbar title and visibility through the back stack listener. The flow ends by opening the main
 * activity with any deep link data, or by restarting when the night mode follows the system and
 * changes. On each resume it asks Play services to update the security provider and shows a dialog
 * when the failure can be resolved by the user.
 */
package com.welvelia.android.gen8.core.app.account

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.activity.viewModels
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.security.ProviderInstaller
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.gen8.core.Gen8MainActivity
import app.glide.Drawables
import app.glide.Ids
import app.glide.LayoutResources
import app.glide.ResStyles
import app.glide.StringResources
import app.login.LoginTroubleshootingFragment
import app.login.ProspectListener
import app.login.ForgotPasswordListener
import app.features.RestrictedModeProvider
import privacy.model.PrivacyParcours
import privacy.model.PrivacyConsentConfig
import privacy.ui.PrivacyBackgroundFragment
import privacy.ui.PrivacyMessageListener
import privacy.ui.PrivacyScreenListener
import app.extension.makeGone
import app.extension.makeVisible
import androidx.core.view.updatePadding
import app.dialog.ConfirmDialog
import app.activityhelper.ActivityHelper
import app.activityhelper.AnalyticsTracker
import app.activityhelper.WorkScheduler
import app.deeplink.DeepLinkRouter
import app.account.extensions.getPackageInfoCompat
import app.webview.EventViewModel
import theme.AppTheme
import ui.ColorUtil
import dalrera.account.callback.AccountCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Activity hosting the login flow screens.
 */
@StabilityInferred(parameters = 0)
class LoginActivity : AppCompatActivity(), ProviderInstaller.ProviderInstallListener, ForgotPasswordListener,
    ProspectListener, AccountCallback.HeaderSource,
    PrivacyMessageListener, PrivacyScreenListener {


    /**
     * Built through LoginViewModel.factory; the privacy screen reads its session LiveData from it.
     */
    private val viewModel: LoginViewModel by viewModels {
        LoginViewModel.factory
    }


    /**
     * Receives the app version label logged when support is requested.
     */
    private val accountViewModel by viewModels<EventViewModel>()

    /**
     * Stays null until onCreate finds the toolbar view; updateToolbar and onBackStackChanged do
     * nothing to it while it is null.
     */
    private var toolbar: Toolbar? = null
    /**
     * Set from the "paa_bkb_c" extra that newIntent sets to true; it selects the confirmation
     * screen and the reconnect title, and disables the custom back handling.
     */
    private var bkbChecked = false
    /**
     * Login hint from the "paa_bks_l" extra, passed to the login fragments; it may be null.
     */
    private var pendingLogin: String? = null
    /**
     * Night-mode bits of the configuration at creation, compared against each new configuration in
     * onConfigurationChanged.
     */
    private var uiModeFlags: Int = 0


    /**
     * Sends the Play services resolution intent when OK is pressed; a null intent does nothing and
     * a cancelled intent is swallowed.
     */
    internal class ErrorResolutionListener(private val pendingIntent: PendingIntent?) : ConfirmDialog.ConfirmListener {

        override fun onOkButton() {
            try {
                pendingIntent?.send()
            } catch (e: PendingIntent.CanceledException) {
                // do nothing
            }

        }
    }

    /**
     * Commits are skipped once the activity is finishing or its state is saved, because a commit
     * after onSaveInstanceState throws. Each screen is added to the back stack, so back returns to
     * the previous one.
     */
    private fun commitFragment(f: Fragment, tag: String, backStackName: String) {
        if (!isFinishing && !supportFragmentManager.isStateSaved) {
            // A root screen first clears the whole back stack, which leaves it as the only entry;
            // the back callback relies on this to finish the activity.
            if ("root_fragment" == backStackName) {
                supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
            supportFragmentManager.beginTransaction()
                .addToBackStack(backStackName)
                .replace(Ids.gen8_main_login, f, tag)
                .commit()
        }
    }

    private fun showLoginFragment() {
        val app = application as Gen8Application
        val sessionManager = app.sessionManager
        val device = sessionManager.deviceId
        // Tag "ft_l" makes updateToolbar show the login or reconnect title.
        commitFragment(LoginFragment.newInstance(pendingLogin, getString(StringResources.account_type_red)), "ft_l", "other_fragment")
    }

    private fun showLoginFragmentNoHeader() {
        val app = application as Gen8Application
        // Shows the restricted-mode provider's fragment under tag "ft_lnh", which gets the
        // no-header title.
        commitFragment(app.restrictedModeProvider.getFragment(), "ft_lnh", "other_fragment")
    }

    private fun showTermsFragment() {
        commitFragment(LoginTroubleshootingFragment(), "ft_lt", "other_fragment")
    }

    private fun showPasswordForgottenFragment(username: String) {
        val app = application as Gen8Application
        val device = app.sessionManager.deviceId
        // The username comes from onAccountChosen and is passed with the account type string to
        // the provider's fragment.
        commitFragment(app.restrictedModeProvider.createFragment(
            getString(StringResources.account_type_red),
            username
        ), "ft_fp", "other_fragment")
    }

    private fun showHomeFragment() {
        val app = application as Gen8Application
        // directly go to home screen
        commitFragment(app.restrictedModeProvider.details!!, "ft_p", "root_fragment")
    }

    private fun showPrivacyBackgroundFragment() {
        val app = application as Gen8Application
        // let's configure the privacy background view
        val restrictedProvider: RestrictedModeProvider = app.restrictedModeProvider
        val sessLiveData = viewModel.getPrivacySession(this)
        // The observer may see several values; the first non-null session removes it, so the
        // background fragment is added only once.
        sessLiveData.observe(this) { session ->
            if (session != null) {
                sessLiveData.removeObservers(this)

                val displayMode = restrictedProvider.getIconResId()
                val urls = restrictedProvider.getBrandNameShort(this)
                val pbf = PrivacyBackgroundFragment.newInstance(session, urls, displayMode)
                // Added without a container and not to the back stack, so onBackStackChanged and
                // the back callback do not take it into account.
                supportFragmentManager.beginTransaction()
                    .add(pbf, "privacy_bg_fragment")
                    .commit()
            } else {
                // no session, there should not be any privacy screen
                // so immediately open the main screen
                openMainActivity()
            }
        }
    }

    /**
     * Maps a fragment tag to the toolbar state. A null tag or a missing toolbar changes nothing,
     * and an unknown tag shows the toolbar without changing its title.
     */
    private fun updateToolbar(tag: String?) {
        if (tag == null) {
            return
        }
        val tb = toolbar ?: return

        when (tag) {
            "ft_p" -> tb.makeGone()
            "ft_lnh" -> {
                ActivityHelper.setActionBarTitle(this, getString(StringResources.login_no_header_title))
                tb.makeVisible()
            }
            "ft_l" -> {
                // A direct login, from newIntent, shows the reconnect title instead of the normal
                // login title.
                val resId: Int = if (bkbChecked) StringResources.login_reconnect_title else StringResources.login_title
                ActivityHelper.setActionBarTitle(this, getString(resId))
                tb.makeVisible()
            }
            "ft_fp" -> {
                ActivityHelper.setActionBarTitle(this, getString(StringResources.password_forgotten_title))
                tb.makeVisible()
            }
            "ft_tutorial" -> tb.makeGone()
            "ft_gdpr_r" -> {
                ActivityHelper.setActionBarTitle(this, getString(StringResources.privacy_list_title))
                tb.makeVisible()
            }
            else -> {
                tb.makeVisible()
            }
        }
    }

    private fun readIntentExtras(i: Intent?) {
        // A null intent leaves the fields unchanged; a missing boolean extra reads as false.
        if (i != null) {
            i.getData()
            this.pendingLogin = i.getStringExtra("paa_bks_l")
            this.bkbChecked = i.getBooleanExtra("paa_bkb_c", false)
        }
    }

    /**
     * Sets up window insets handling for the toolbar to prevent content from being obscured
     * by system UI elements in edge-to-edge mode.
     * <p>
     * This listener adjusts the toolbar's top padding and the login container's bottom padding
     * to the status and navigation bar insets.
     * </p>
     */
    private fun setupToolbarInsets() {
        // The listener is set only if the layout contains the toolbar.
        findViewById<Toolbar>(Ids.gen8_login_toolbar)?.let { it ->
            ViewCompat.setOnApplyWindowInsetsListener(
                it
            ) { view, windowInsets ->
                applyWindowInsets(it, this@LoginActivity, view, windowInsets)
            }
        }
    }

    /**
     * Combines the status bar and navigation bar insets into one value. For example, a top inset
     * of 24 and a bottom inset of 48 give the toolbar a top padding of 24 and the login container
     * a bottom padding of 48.
     */
    private fun applyWindowInsets(
        view: Toolbar,
        activity: LoginActivity,
        view1: View,
        windowInsets: WindowInsetsCompat,
    ): WindowInsetsCompat {
        val systemBars: Insets = windowInsets.getInsets(
            WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars()
        )

        // Add the top system bar inset to the top padding of the toolbar
        // to push the content below the status bar.
        view.updatePadding(top = systemBars.top)

        // Apply the bottom system bar insets to the login container
        // to ensure its content is not obscured by the navigation bar.
        val loginView =
            activity.findViewById<View>(Ids.gen8_main_login)
        // Other paddings are kept because updatePadding changes only the named side.
        loginView.updatePadding(bottom = systemBars.bottom)

        // Return the WindowInsetsCompat to continue dispatching insets.
        return windowInsets
    }

    /**
     * Workers are scheduled before the switch, and the "bkb.lal" flag and deep link data go to the
     * main activity. finish removes this screen so back does not return to it.
     */
    private fun openMainActivity() {
        // launch workers manually
        WorkScheduler.scheduleWorkers(application)
        // call main activity
        val i = Intent(this, Gen8MainActivity::class.java)
        i.putExtra("bkb.lal", true)
        // copy deeplink data
        DeepLinkRouter.copyIntentData(this, i)
        startActivity(i)
        finish()
    }

    /**
     * The back arrow appears only with more than one entry, because a single entry is the root
     * screen. For example, home followed by login gives a count of 2, a back icon and the "ft_l"
     * title.
     */
    private fun onBackStackChanged() {
        val count: Int = supportFragmentManager.getBackStackEntryCount()
        if (toolbar != null) {
            if (count > 1) {
                toolbar!!.setNavigationIcon(Drawables.ic_back)
            } else {
                toolbar!!.setNavigationIcon(null)
            }
        }
        // check if the last fragment provides information
        val topFrag = supportFragmentManager.findFragmentById(Ids.gen8_main_login)
        if (topFrag != null) {
            updateToolbar(topFrag.tag)
        }
    }

    private fun onProviderUnavailable() {
        // TODO force quit activity ?
    }

    override fun onLoginEntered(login: String) {
        // The entered login is not forwarded; the provider's fragment is shown instead.
        showLoginFragmentNoHeader()
    }

    override fun onPrimaryAction() {
        // read intent again, it may have some relevant infos
        readIntentExtras(getIntent())
        showLoginFragment()
    }

    override fun onClose() {
        openMainActivity()
    }

    fun onSupportRequested() {
        // The version stays "unknown" when the package lookup fails; versionName itself may also
        // be null.
        var appVersion: String? = "unknown"
        try {
            val pi = packageManager.getPackageInfoCompat(packageName)
            appVersion = pi.versionName
        } catch (npe: PackageManager.NameNotFoundException) {

        }

        // Formats the label from the app name and version, then passes it to the event view model.
        val label: String = getString(StringResources.gen8_app_version_label, getString(StringResources.app_name), appVersion)
        accountViewModel.logEvent(this, label)
    }

    override fun onMessage(url: String) {
        ActivityHelper.openCustomTab(this, url)
    }

    override fun onAccountChosen(login: String) {
        showPasswordForgottenFragment(login)
    }

    override fun onSecondaryAction() {
        val app = application as Gen8Application
        // Opens the subscribe URL from the application's feature config in a custom tab.
        ActivityHelper.openCustomTab(this, app.featureConfig.subscribeUrl)
    }

    override fun onResetContinue() {
        showLoginFragment()
    }

    override fun onBackToLogin() {
        // open the main screen
        openMainActivity()
    }


    override fun onContactRequested() {
        showPrivacyBackgroundFragment()
    }

    override fun onActionRequested(newParcours: PrivacyParcours?, config: PrivacyConsentConfig?) {
        // not used
    }

    override fun onRetry() {
        // not used
    }

    override fun onStateChanged(newParcours: PrivacyParcours?) {
        // not used
    }

    fun disconnect() {
        // The scope is not tied to the activity lifecycle, so the work continues after the
        // activity closes. For that reason the main-thread step first checks that the activity is
        // still alive.
        CoroutineScope(Dispatchers.IO).launch {
            AnalyticsTracker.trackEvent(
                getString(StringResources.gen8_event_on_disconnect),
                getString(StringResources.gen8_event_disconnect_label)
            )
            // disconnect
            val app = application as Gen8Application
            // Runs on the IO dispatcher, after the disconnect event has been tracked.
            app.disconnect()
            withContext(Dispatchers.Main) {
                if (!isFinishing && !isDestroyed) {
                    // pop the top fragment
                    supportFragmentManager.popBackStackImmediate()
                    // navigate to home fragment
                    showHomeFragment()
                }
            }
        }
    }

    override fun onTroubleshootingRequested() {
        showTermsFragment()
    }

    /**
     * Restarts only when the default night mode follows the system and the night bits differ from
     * those at creation. For example, a screen created in light mode restarts when the system
     * switches to dark.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // check if the night mode changed while following the system setting
        if (AppCompatDelegate.getDefaultNightMode() == AppTheme.FOLLOW_SYSTEM.nightMode
            && uiModeFlags != newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK
        ) {
            // we start a new activity
            val app = application as Gen8Application
            startActivity(app.restrictedModeProvider.createIntent(this))
            // finishAffinity closes this activity and those below it with the same affinity, so
            // the restarted screen does not sit on an old-theme one.
            finishAffinity()
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The transparent status bar, together with setDecorFitsSystemWindows(false), lets content
        // draw behind the system bars; the inset listener then adds the padding.
        window.statusBarColor = ContextCompat.getColor(this, android.R.color.transparent)

        // Tablets may rotate between landscape orientations, and other devices are locked to
        // portrait.
        if (ColorUtil.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // used to compare if theme will be impacted
        uiModeFlags = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        setContentView(LayoutResources.activity_login)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        ActivityHelper.showSystemBars(this)
        // Runs after setContentView because it looks up the toolbar in the inflated layout.
        setupToolbarInsets()

        toolbar = findViewById(Ids.gen8_login_toolbar)
        toolbar?.setTitleTextAppearance(this, ResStyles.toolbar_title)

        // Home-as-up stays off because onBackStackChanged sets the navigation icon by hand.
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(false)
        }
        supportFragmentManager.addOnBackStackChangedListener(FragmentManager.OnBackStackChangedListener { this.onBackStackChanged() })
        // The extras must be read before the back callback is built, since its enabled flag
        // depends on bkbChecked.
        readIntentExtras(getIntent())

        onBackPressedDispatcher.addCallback(
            this, object : OnBackPressedCallback(!bkbChecked) {
                override fun handleOnBackPressed() {
                    // For example, a back stack of root plus login pops back to root, while root
                    // alone finishes the activity.
                    if (supportFragmentManager.getBackStackEntryCount() == 1
                        && "root_fragment" == supportFragmentManager.getBackStackEntryAt(
                            0
                        ).name
                    ) {
                        // special case to close activity.
                        finish()
                    } else {
                        supportFragmentManager.popBackStack()
                    }
                }
            })

        // A direct login commits the login screen only on a fresh start.
        if (bkbChecked && savedInstanceState == null) {
            // directly go to login screen
            val app = application as Gen8Application
            val sessionManager = app.sessionManager
            val device = sessionManager.deviceId
            // Uses the confirmation variant of the login fragment with the pending login hint.
            commitFragment(LoginFragment.newConfirmation(pendingLogin, getString(StringResources.account_type_red)), "ft_l", "other_fragment")
        } else if (savedInstanceState == null) {
            // display home page
            showHomeFragment()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home item pops only when there is a back stack entry; the event is always passed on
        // to super as well.
        if (item.getItemId() == android.R.id.home
            && supportFragmentManager.getBackStackEntryCount() > 0
        ) {
            supportFragmentManager.popBackStackImmediate()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onProviderInstallFailed(errorCode: Int, intent: Intent?) {
        val apiAvailability = GoogleApiAvailability.getInstance()
        try {
            // Only errors the user can resolve get a dialog; every other case, including any
            // exception, goes to onProviderUnavailable.
            if (apiAvailability.isUserResolvableError(errorCode)) {
                // Recoverable error. Show a dialog prompting the user to install/update/enable GMS.
                val connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(this)
                val resolutionPendingIntent = apiAvailability.getErrorResolutionPendingIntent(
                    this,
                    connectionStatusCode,
                    0 /* requestCode */
                )

                val dialogTitle = getString(StringResources.google_play_services_dialog_title)
                val dialogMessage: String
                when (connectionStatusCode) {
                    ConnectionResult.SERVICE_MISSING ->
                        // The Google Play services app is not installed.
                        dialogMessage = getString(StringResources.google_play_services_install_message, getString(StringResources.app_name))
                    ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ->
                        // The installed version of Google Play services is out of date.
                        dialogMessage = getString(StringResources.google_play_services_update_message, getString(StringResources.app_name))
                    ConnectionResult.SERVICE_DISABLED ->
                        // Google Play services is disabled.
                        dialogMessage = getString(StringResources.google_play_services_disabled_message, getString(StringResources.app_name))
                    else ->
                        dialogMessage = getString(StringResources.google_play_services_install_message, getString(StringResources.app_name))
                }
                val confirmDialog = ConfirmDialog.FACTORY
                    .createMessage(this, dialogTitle, dialogMessage)
                // The dialog cannot be cancelled, so it closes only through its OK button.
                confirmDialog.setCancelable(false)
                confirmDialog.setListener(ErrorResolutionListener(resolutionPendingIntent))
                // The dialog is not shown while the activity is finishing.
                if (!isFinishing()) {
                    confirmDialog.show()
                }
            } else {
                // Google Play services is not available.
                // Can't get a new provider, so we'll just move on.
                onProviderUnavailable()
            }
        } catch (e: Exception) {
            // Can't get a new provider, so we'll just move on.
            onProviderUnavailable()
        }
    }

    override fun onProviderInstalled() {
        // nothing to do
    }

    override fun onResume() {
        super.onResume()
        try {
            // Runs on every resume, and the result arrives through onProviderInstalled or
            // onProviderInstallFailed. Any throwable from the call is ignored.
            ProviderInstaller.installIfNeededAsync(this, this as ProviderInstaller.ProviderInstallListener)
        } catch (t: Throwable) {
            // ignored
        }
    }

    override fun onHelpRequested(webSiteUrl: String) {
        ActivityHelper.openCustomTab(this, webSiteUrl)
    }

    override fun getHeaders(): Map<String, String> {
        // Supplies the reporting headers that the account callback requests.
        return ActivityHelper.collectReportingInfo(this)
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(LoginActivity::class.java)


        /**
         * Sets the login hint and the direct-login flag, so onCreate opens the confirmation screen
         * with that hint.
         */
        fun newIntent(context: Context, loginHint: String?): Intent {
            val newIntent = Intent(context, LoginActivity::class.java).apply {
                putExtra("paa_bks_l", loginHint)
                putExtra("paa_bkb_c", true)
            }
            return newIntent
        }
    }
}
