/*
 * Hosts the Compose UI, turns incoming intents into deep links and turns failures from the shared
 * error manager into dialogs. A deep link either starts FipActivity or is written into the
 * observable `state`, which Gen8App is composed with and clears through its callback. `onCreate`
 * takes the error manager first, then builds the UI, starts the privacy and permission checks and
 * handles the intent last. Errors are observed only between `onResume` and `onPause`. A failed
 * security-provider install can show a Play services resolution dialog.
 */
package com.welvelia.android.gen8.core

import app.activityhelper.NetworkErrorHelper
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.background.MessageError
import com.dalrera.android.services.privacy.model.PrivacyPurpose
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.security.ProviderInstaller
import com.welvelia.android.gen8.core.app.fip.FipActivity
import app.deeplink.DeepLinkRouter
import app.dialog.ConfirmDialog
import app.state2.Gen8App
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.deeplink2.DeepLink
import zalrarix.AuthorizedLineFailure
import zalrarix.GenericFailure
import zalrarix.GenericPlaybackError
import zalrarix.RestrictedModeFailure
import privacy.model.PrivacySession
import app.result.DataResult
import app.glide.StringResources
import ui.theme.isGen8InDarkTheme
import app.analytics.ErrorManager

@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3WindowSizeClassApi::class)
class Gen8MainActivity : Gen8BaseActivity(), ProviderInstaller.ProviderInstallListener {

    /**
     * Holds the deep link passed to Gen8App. Any write recomposes the UI, and Gen8App's callback
     * sets it back to null.
     */
    private val state = mutableStateOf<DeepLink?>(null)
    /**
     * Assigned in onCreate and read in onResume, onPause and handleError. A read before onCreate
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var errorProvider: ErrorManager
    /**
     * Kept so observePrivacy can detach purposeObserver from the previous LiveData before
     * attaching it to a new one. It stays null until a session is fetched.
     */
    private var purposeLiveData: LiveData<PrivacyPurpose?>? = null
    /**
     * A single shared instance, so removeObserver in observePrivacy can match the one that was
     * added.
     */
    private val purposeObserver = Observer<PrivacyPurpose?> { purpose ->
        updatePurpose(purpose)
    }

    private fun configureApplication() {
        // Defaults to false when the intent, its extras or the "bkb.lal" key is missing. The
        // negated value is passed, so without the extra the call receives true.
        val skipLAL = intent?.extras?.getBoolean("bkb.lal", false) ?: false
        (application as Gen8Application).checkIfHaveAuthorizedLinesAndRefreshUserData(!skipLAL)
    }

    private fun checkPrivacy() {
        // Runs the fetch on a scope not tied to the lifecycle, then moves to the main thread
        // because LiveData.observe must be called there. A null session means nothing is observed.
        CoroutineScope(Dispatchers.Default).launch {
            val session: PrivacySession? =
                (application as Gen8Application).sessionManager.privacyRepository.fetchSession(
                    this@Gen8MainActivity
                )
            session?.let {
                withContext(Dispatchers.Main) {
                    observePrivacy(session)
                }
            }
        }
    }

    private fun observePrivacy(session: PrivacySession) {
        // Removing first means repeated calls never leave the observer on an older LiveData.
        purposeLiveData?.removeObserver(purposeObserver)
        purposeLiveData =
            (application as Gen8Application).sessionManager.privacyRepository.getPrivacyPurposeLiveData(
                session
            )
        // Bound to this activity, so updates arrive only while it is at least started, and the
        // observer is dropped when it is destroyed.
        purposeLiveData?.observe(this@Gen8MainActivity, purposeObserver)
    }

    private fun updatePurpose(purpose: PrivacyPurpose?) {
        // A null purpose disables privacy, the same as a false value.
        val enabled = purpose?.currentValue ?: false
        (application as Gen8Application).sessionManager.privacyRepository.setPrivacyEnabled(enabled)
    }

    private val errorObserver = Observer<DataResult<Any>?> { result ->
        result?.let { handleError(it) }
    }

    /**
     * Four link kinds open FipActivity with extras built by its bundle helpers, and EmptyDeepLink
     * opens it with none. Every other kind is put into state for Gen8App to show.
     */
    private fun routeToScreen(deepLink: DeepLink) {
        when (deepLink) {
            is DeepLink.EmptyDeepLink -> {
                startActivity(Intent(this, FipActivity::class.java))
            }

            is DeepLink.DirectTvByEpgIdDeepLink -> {
                val intent = Intent(this, FipActivity::class.java)
                intent.putExtras(FipActivity.epgBundle(deepLink.channelEpgId))
                startActivity(intent)
            }

            is DeepLink.DirectTvByServiceIdDeepLink -> {
                val intent = Intent(this, FipActivity::class.java)
                intent.putExtras(FipActivity.serviceBundle(deepLink.channelServiceId))
                startActivity(intent)
            }

            is DeepLink.FipDeepLink -> {
                val intent = Intent(this, FipActivity::class.java)
                intent.putExtras(FipActivity.contentIdBundle(deepLink.contentId, deepLink.universe))
                startActivity(intent)
            }

            else -> {
                setState(deepLink)
            }
        }
    }

    /**
     * Tries DeepLinkRouter on the data Uri first, then parses the data string. When either gives a
     * link, the activity's intent is set to null before routing, so every later read of intent
     * sees null. That is why onCreate reads its extras and calls configureApplication before this.
     */
    private fun handleIntent() {
        (DeepLinkRouter.resolveAction(intent?.data) ?: DeepLink.fromUrl(intent?.dataString))?.also { deepLink ->
            intent = null
            routeToScreen(deepLink)
        }
    }

    private fun handleError(error: DataResult<Any>) {
        // The error is removed from the manager before the early return below, so it is consumed
        // even when the shown dialog is kept.
        errorProvider.removeError(error)

        // A showing dialog is kept when isSameError matches it with pendingError. Otherwise any
        // current dialog is dismissed and replaced.
        currentDialog?.takeIf { it.isShowing }?.also {
            if (pendingError?.let { isSameError(it, error) } == true) {
                return
            }
        }

        dismissDialog()

        // A result of any type not listed here only dismisses the current dialog.
        when (error) {
            is RestrictedModeFailure -> {
                observeFreeState(this, error)
            }

            is AuthorizedLineFailure -> {
                showErrorDialog(this, error)
            }

            is GenericPlaybackError -> {
                // Forbidden shows the unavailable dialog, and five types go to
                // manageCredentialError. Network2, Server and Offline show a message dialog, and
                // Offline takes its text from NetworkErrorHelper.
                when (error.type) {
                    is GenericPlaybackError.ErrorType.Forbidden -> {
                        showUnavailableError(this, error)
                    }
                    is GenericPlaybackError.ErrorType.Unsupported,
                    is GenericPlaybackError.ErrorType.Unknown,
                    is GenericPlaybackError.ErrorType.Drm,
                    is GenericPlaybackError.ErrorType.Expired,
                    is GenericPlaybackError.ErrorType.Timeout -> {
                        manageCredentialError(this, error)
                    }
                    is GenericPlaybackError.ErrorType.Network2 -> {
                        showErrorMessageDialog(this, error, getString(StringResources.accountErrorBadCountry))
                    }
                    is GenericPlaybackError.ErrorType.Server -> {
                        showErrorMessageDialog(this, error, getString(StringResources.accountErrorF5Forbidden))
                    }
                    is GenericPlaybackError.ErrorType.Offline -> {
                        showErrorMessageDialog(this, error, NetworkErrorHelper.getErrorMessage(this))
                    }
                }
            }

            is GenericFailure -> {
                showPermissionsDialog(this)
            }

            is MessageError -> {
                showRestrictionDialog(this, error.message)
            }
        }
    }

    private fun checkNotificationPermission() {
        // The runtime notification permission exists only from API 33, so older devices skip the
        // request. When it is not granted, the request is posted on the main looper after 500 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                Handler(Looper.getMainLooper()).postDelayed({ requestNotificationPermission() }, 500)
            }
        }
    }

    private fun requestNotificationPermission() {
        requestPermissions(arrayOf(android.Manifest.permission.POST_NOTIFICATIONS), 0)
    }

    /**
     * This function does nothing
     */
    private fun doNothing() {
        // Do nothing
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before onResume, which is the first other reader of errorProvider.
        errorProvider = (application as Gen8Application).sessionManager.errorManager

        updateSecureFlag()

        val skipLAL = intent?.extras?.getBoolean("bkb.lal", false) ?: false
        // A non-empty "bks.ntr" extra sets state before setContent, so the first composition
        // already sees the route. An empty string counts as absent.
        val route: String? =
            intent?.getStringExtra("bks.ntr")?.takeIf { it.isNotEmpty() }
        route?.also {
            setState(DeepLink.fromRoute(it))
        }

        setContent {
            val systemUiController = com.google.accompanist.systemuicontroller.rememberSystemUiController()
            val dark = isGen8InDarkTheme()
            // Keyed on the controller and the theme, so bar icon colour is reapplied when the
            // theme changes. Dark icons are used only in the light theme.
            DisposableEffect(systemUiController, dark) {
                systemUiController.systemBarsDarkContentEnabled = !dark
                onDispose {}
            }

            val windowSize = calculateWindowSizeClass(this)

            // Reading state.value inside setContent makes the composition track it and recompose
            // on every setState.
            Gen8App(windowSize, skipLAL, state.value, { setState(null) })
        }

        configureApplication()


        checkPrivacy()
        checkNotificationPermission()
        // Runs last, so a link it finds replaces the "bks.ntr" route set above or starts
        // FipActivity on top.
        handleIntent()

    }

    override fun onProviderInstalled() {
    }

    /**
     * Handling the case of the security install which return an error
     */
    override fun onProviderInstallFailed(errorCode: Int, recoveryIntent: Intent?) {
        try {
            val availability = GoogleApiAvailability.getInstance()
            // A dialog appears only for user-resolvable codes. Its resolution intent and message
            // come from the current Play services status rather than from errorCode, and unlisted
            // statuses reuse the missing-services text.
            if (availability.isUserResolvableError(errorCode)) {
                val subErrorCode = availability.isGooglePlayServicesAvailable(this)
                val intent = availability.getErrorResolutionPendingIntent(this, subErrorCode, 0)
                val title = getString(StringResources.playServicesDialog)
                var message = ""
                message = when (subErrorCode) {
                    ConnectionResult.SERVICE_DISABLED -> getString(
                        StringResources.playServicesDisabled,
                        getString(StringResources.appName)
                    )
                    ConnectionResult.SERVICE_MISSING -> getString(
                        StringResources.playServicesMissing,
                        getString(StringResources.appName)
                    )
                    ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED -> getString(
                        StringResources.playServicesUpdateRequired,
                        getString(StringResources.appName)
                    )
                    else -> getString(StringResources.playServicesMissing, getString(StringResources.appName))
                }
                val dialog: ConfirmDialog = ConfirmDialog.FACTORY.createMessage(this, title, message)
                // The dialog cannot be cancelled, so it closes only through its button, whose
                // listener sends the resolution intent. It is not shown while the activity is
                // finishing.
                dialog.setCancelable(false)
                dialog.setListener(ResolutionDialogListener(intent))
                if (!isFinishing) {
                    dialog.show()
                }
            } else {
                doNothing()
            }
        } catch (ex: Exception) {
            doNothing()
        }
    }

    override fun onResume() {
        super.onResume()

        // Registered on every resume and removed in onPause. LiveData hands the latest pending
        // error to the observer as soon as it becomes active.
        errorProvider.getErrorLiveData().observe(this, errorObserver)

        try {
            // The result arrives later through onProviderInstalled or onProviderInstallFailed on
            // the main thread.
            ProviderInstaller.installIfNeededAsync(this, this)
        } catch (e: Throwable) {
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the intent makes handleIntent read the new link instead of the launch intent.
        setIntent(intent)
        handleIntent()
    }

    override fun onPause() {
        super.onPause()
        errorProvider.getErrorLiveData().removeObserver(errorObserver)
    }

    override fun onReady() {
        setState(DeepLink.RootDeepLink)
    }

    fun resetApp(clear: Boolean, reset: Boolean = false) {
        // The application reset runs under NonCancellable so it completes before the restart,
        // which then runs on the main thread.
        CoroutineScope(Dispatchers.Default).launch {
            withContext(NonCancellable) {
                (application as Gen8Application).reset(clear)
            }

            withContext(Dispatchers.Main) {
                restartApplication()
            }
        }
    }

    override fun onKeyAction(key: String) {
        setState(DeepLink.HelpEntryDeepLink(key))
    }

    override fun onMissingPermissionsDismissed() {
        setState(DeepLink.UnknownDeepLink)
    }

    // Utils

    private fun setState(value: DeepLink?) {
        state.value = value
    }

    /**
     * Sends the Play services resolution intent when OK is pressed. A null intent does nothing,
     * and a cancelled one is ignored.
     */
    internal class ResolutionDialogListener(private val mIntent: PendingIntent?) :
        ConfirmDialog.ConfirmListener {
        override fun onOkButton() {
            try {
                mIntent?.send()
            } catch (e: PendingIntent.CanceledException) {
            }
        }
    }

    companion object {
        private val LOGGER =
            org.slf4j.LoggerFactory.getLogger(Gen8MainActivity::class.java)
    }

}
