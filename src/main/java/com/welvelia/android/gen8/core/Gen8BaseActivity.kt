/*
 * Provides a base activity that shows account, line and playback error dialogs, reads SMS one-time
 * codes, manages Cast route discovery and follows night-mode changes. Static helpers in the
 * companion object build ConfirmDialog instances, record the dialog in currentDialog and the error
 * in pendingError, and log to AnalyticsTracker; several of their buttons end in handleDisconnect,
 * which disconnects the application and returns to LoginActivity. Cast objects are created in
 * onCreate, their discovery is turned on in onStart and off in onStop, and the route provider is
 * removed in onPause and added again in onResume. lastUiMode is shared by onConfigurationChanged
 * and onResume to decide when to recreate the activity.
 */
package com.welvelia.android.gen8.core

import dalrera.account.callback.AccountCallback
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlarmManager
import android.app.Dialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.mediarouter.media.MediaControlIntent
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import app.activityhelper.ActivityHelper
import app.activityhelper.AnalyticsTracker
import app.activityhelper.GooglePlayHelper
import app.activityhelper.SmsCodeExtractor
import app.account.resolver.AccountTypeResolver
import app.cast.CastRouteProvider
import app.dialog.ConfirmDialog
import app.dialog.ConfirmDialog.ConfirmListener
import app.glide.StringResources
import app.model.SlotState
import app.model.SlotStatus
import zalrarix.AuthorizedLineFailure
import zalrarix.GenericPlaybackError
import zalrarix.PlaybackFailure
import zalrarix.RestrictedModeFailure
import app.result.DataResult
import app.services.core.LockServiceFactory
import app.tvi.SmsViewModel
import app.ui.state.LineStatus
import app.ui.state.UiState
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.welvelia.android.gen8.core.app.account.LoginActivity
import ui.ColorUtil.isSmallScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import theme.AppTheme
import java.util.concurrent.Executors
import kotlin.system.exitProcess

/**
 * Base class for GEN8 activity that handles errors and dialogs for various sub-classes.
 */
@SuppressLint("Registered")
abstract class Gen8BaseActivity : AppCompatActivity(), AccountCallback.HeaderSource {

    /**
     * Scoped to this activity through the viewModels delegate; it supplies the OTP markers and
     * receives every parsed SMS result.
     */
    private val viewModel: SmsViewModel by viewModels { SmsViewModel.factory }

    /**
     * Runs only for RESULT_OK with a non-null data intent; a cancelled consent screen or a missing
     * message extra posts nothing.
     */
    private fun handleSmsResult(activity: Gen8BaseActivity, result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            result.data?.let {
                val msg = it.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE")
                if (msg != null) {
                    val otpIntro = activity.viewModel.otpSuffix
                    val smsSender = activity.viewModel.smsSenderId
                    // The parsed text is posted as OTP_RECEIVED, for example the code between the
                    // markers. When extraction returns null, the whole message is posted as
                    // SMS_RECEIVED instead, so observers still get the raw text.
                    val code = SmsCodeExtractor.extractBetween(msg, otpIntro, smsSender)
                    if (code != null) {
                        activity.viewModel.postSmsResult(
                            SmsViewModel.SmsResult(
                                type = SmsViewModel.SmsResult.Type.OTP_RECEIVED,
                                value = code
                            )
                        )
                    } else {
                        activity.viewModel.postSmsResult(
                            SmsViewModel.SmsResult(
                                type = SmsViewModel.SmsResult.Type.SMS_RECEIVED,
                                value = msg
                            )
                        )
                        // Logs only the not-recognized case, so analytics counts messages whose
                        // code could not be found.
                        val key = activity.getString(StringResources.otpCodeNotRecognized)
                        AnalyticsTracker.logWithDetails(key)
                    }
                }
            }
        }
    }

    /**
     * Registered while the property is initialized during construction, which is early enough for
     * registerForActivityResult, since it must be called before the activity reaches STARTED.
     */
    val smsConsentLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> handleSmsResult(this, result) }

    companion object {

        /**
         * Shared by all instances through the companion object.
         */
        private val LOG: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(Gen8BaseActivity::class.java)

        /**
         * A single-thread executor in the companion object, so every activity instance uses the
         * same thread for CastContext initialization work.
         */
        private val castExecutor = Executors.newSingleThreadExecutor()

        /**
         * Builds a non-cancelable two-button dialog. OK opens the app or store page named by cta,
         * and cancel runs action. The OK label is formatted with title, and the cancel label is
         * the platform OK string. A null message is shown as empty text, and a null cta is passed
         * on as an empty string.
         */
        private fun createRedirectDialog(
            activity: Gen8BaseActivity,
            message: String?,
            title: String?,
            cta: String?,
            action: () -> Unit
        ): ConfirmDialog {
            return ConfirmDialog.FACTORY.createOkCancel(
                activity,
                activity.getString(StringResources.dialogTitle), message.orEmpty(),
                activity.getString(StringResources.appActionOpen, title),
                activity.getString(android.R.string.ok)
            ).apply {
                // Back presses and outside touches do not close it, so one of the two listener
                // callbacks always decides what happens.
                setCancelable(false)
                setListener(object : ConfirmListener{
                    override fun onOkButton() {
                        ActivityHelper.openAppOrMarket(activity, cta.orEmpty());
                    }
                    override fun onCancelButton() {
                        action()
                    }
                })
            }
        }

        /**
         * Uses the low-cost app name and package resources as the title and cta of
         * createRedirectDialog.
         */
        private fun createLowCostAppDialog(
            activity: Gen8BaseActivity,
            message: String?,
            action: () -> Unit
        ) = createRedirectDialog(
            activity, message,
            activity.getString(StringResources.lowCostAppName),
            activity.getString(StringResources.lowCostAppPackage),
            action
        )

        /**
         * Same as createLowCostAppDialog, but with the operator app name and package resources.
         */
        private fun createOperatorAppDialog(
            activity: Gen8BaseActivity,
            message: String?,
            action: () -> Unit
        ) = createRedirectDialog(
            activity, message,
            activity.getString(StringResources.operatorAppName),
            activity.getString(StringResources.operatorAppPackage),
            action
        )

        /**
         * Show a dialog box describing the restricted mode of the account.
         *
         * @param activity Host activity
         * @param error Restricted mode failure
         */
        private fun showAccountStatusDialog(activity: Gen8BaseActivity, error: RestrictedModeFailure) {
            // The message text comes from the application's restrictedModeProvider, so the
            // activity's application must be a Gen8Application or the cast throws.
            val status = (activity.application as Gen8Application)
                .restrictedModeProvider.getRestrictedModeMessage(error.restrictedMode, activity)

            // Both terminated-lines cases offer a redirect to another app with an empty cancel
            // action. Every other restricted mode gets a generic dialog whose cancel button sends
            // the "all_lines_terminated" key to onKeyAction.
            val dialog = when (error.restrictedMode) {
                LineStatus.ALL_AUTHORIZED_LINES_ARE_TERMINATED_BUT_HAVE_RED ->
                    createLowCostAppDialog(activity, status) { }
                LineStatus.ALL_AUTHORIZED_LINES_ARE_TERMINATED_BUT_HAVE_SFR ->
                    createOperatorAppDialog(activity, status) { }
                else -> ConfirmDialog.FACTORY.createOkCancel(
                    activity, activity.getString(StringResources.dialogTitle), status,
                    activity.getString(StringResources.restrictedModeOkButton),
                    activity.getString(StringResources.restrictedModeCancelButton)
                ).apply {
                    setCancelable(false)
                    setListener(object: ConfirmListener{
                        override fun onCancelButton() {
                            activity.onKeyAction("all_lines_terminated")
                        }
                    })
                }
            }
            // The dialog is stored even when the activity is finishing, but it is shown, and
            // pendingError is set, only while the activity is not finishing.
            activity.currentDialog = dialog

            if (!activity.isFinishing) {
                activity.pendingError = error
                activity.currentDialog?.show()
            }

            // Logged whether or not the dialog was shown.
            AnalyticsTracker.logSimpleEvent(status)
        }

        /**
         * Tells whether both errors are of the same kind and carry the same type.
         *
         * @return true if both errors are the same.
         */
        fun isSameError(error1: DataResult<Any?>, error2: DataResult<Any?>): Boolean {
            // && binds tighter than ||, so this is true only when both errors share one of the two
            // classes and have equal types. For example, two PlaybackFailure values with the same
            // type give true, while a GenericPlaybackError paired with a PlaybackFailure gives
            // false, and any other DataResult class always gives false.
            return error1 is GenericPlaybackError && error2 is GenericPlaybackError && error1.type == error2.type ||
                    error1 is PlaybackFailure && error2 is PlaybackFailure && error1.type == error2.type
        }

        /**
         * Show a dialog box telling that the account is not available; confirming it
         * disconnects the user.
         *
         * @param activity Host activity
         * @param error Unavailable error
         *
         * @return message displayed
         */
        fun showUnavailableError(activity: Gen8BaseActivity, error: GenericPlaybackError): String {
            // The message is resolved first because it is returned and logged even when the
            // activity is finishing and no dialog is built.
            val message = activity.getString(StringResources.errorAccountNotAvailable)
            if (!activity.isFinishing) {
                activity.pendingError = error
                // A single-button, non-cancelable dialog whose OK logs the disconnect reason and
                // then calls handleDisconnect, so the user cannot stay on this screen.
                val dialog = ConfirmDialog.FACTORY
                    .createMessage(activity, activity.getString(StringResources.dialogTitle), message)
                    .apply {
                        setCancelable(false)
                        setListener(object : ConfirmListener {
                            override fun onOkButton() {
                                AnalyticsTracker.logEvent(
                                    activity.getString(StringResources.eventOnDisconnect),
                                    activity.getString(StringResources.disconnectReasonAccountNotAvailable)
                                )
                                activity.handleDisconnect()
                            }
                        })
                    }
                activity.currentDialog = dialog
                activity.currentDialog?.show()
            }
            // Logs the cause throwable along with the message, whether or not a dialog was shown.
            AnalyticsTracker.logAccountError(message, error.throwable)
            return message
        }

        /**
         * Show a dialog box with the given message for this error.
         *
         * @param activity Host activity
         * @param error Displayed error
         * @param message Message displayed if a dialog can be shown
         *
         * @return message displayed
         */
        fun showErrorMessageDialog(activity: Gen8BaseActivity, error: GenericPlaybackError,
                                   message: String): String {
            // Unlike the other helpers, this dialog has no listener and keeps its default
            // cancelable state, so it only informs the user.
            val title = activity.getString(StringResources.dialogTitle)

            if (!activity.isFinishing) {
                activity.pendingError = error
                activity.currentDialog = ConfirmDialog.FACTORY.createMessage(activity, title, message)
                activity.currentDialog?.show()
            }

            // Logged whether or not the dialog was shown; the caller gets the same message text
            // back.
            AnalyticsTracker.logError(message, error.throwable)
            return message
        }

        /**
         * Start LoginActivity and disconnect the user.
         *
         * @param activity Host activity
         * @param error Credential failure
         */
        fun manageCredentialError(activity: Gen8BaseActivity, error: GenericPlaybackError) {
            // The credential failure is logged with the simple class name of the cause when there
            // is one.
            val key = activity.getString(StringResources.authentCredentialError)
            AnalyticsTracker.logWithDetails(key, error.throwable?.javaClass?.simpleName,
                throwable = error.throwable)

            // Runs on a new scope on the Default dispatcher that is not tied to the activity
            // lifecycle, so reading the token does not block the main thread.
            CoroutineScope(Dispatchers.Default).launch {
                val gen8Application = (activity.application as Gen8Application)
                val userToken = gen8Application.sessionManager.accountSessionManager.getToken()
                // The token check comes first, so a missing or empty token always disconnects,
                // even while finishing. With a token present and the activity not finishing,
                // LoginActivity opens prefilled with the stored login. With a token present and
                // the activity finishing, nothing happens.
                when {
                    userToken.isNullOrEmpty() -> {
                        val key = activity.getString(StringResources.eventOnDisconnect)
                        AnalyticsTracker.logEvent(key, activity.getString(StringResources.disconnectReasonCredentialError))
                        activity.handleDisconnect()
                    }
                    !activity.isFinishing -> {
                        activity.startActivity(LoginActivity.newIntent(activity, gen8Application.sessionManager.accountSessionManager.getUserState()?.login))
                        // finishAffinity closes this activity and those below it in the task, so
                        // going back from the login screen does not return here.
                        activity.finishAffinity()
                    }
                }
            }
        }

        /**
         * Show an error dialog corresponding to the authorized line error.
         */
        fun showErrorDialog(activity: Gen8BaseActivity, error: AuthorizedLineFailure) {
            // The message comes from AccountTypeResolver for the failure's authorizedLineError.
            val status = AccountTypeResolver.getErrorMessage(activity, error.authorizedLineError)

            // Loading and Ready states offer the operator app and the Empty state offers the
            // low-cost app; in both, cancel logs a reason and disconnects. Any other state shows a
            // one-button dialog whose OK logs and disconnects.
            val dialog = when (error.authorizedLineError) {
                UiState.LoadingState, UiState.ReadyState -> createOperatorAppDialog(activity, status) {
                    AnalyticsTracker.logEvent(activity.getString(StringResources.eventOnDisconnect),
                        activity.getString(StringResources.disconnectReasonOperatorApp))
                    activity.handleDisconnect()
                }
                UiState.EmptyState -> createLowCostAppDialog(activity, status) {
                    AnalyticsTracker.logEvent(activity.getString(StringResources.eventOnDisconnect),
                        activity.getString(StringResources.disconnectReasonLowCostApp))
                    activity.handleDisconnect()
                }
                else -> ConfirmDialog.FACTORY.createMessage(
                    activity, activity.getString(StringResources.dialogTitle), status).apply {
                    setCancelable(false)
                    setListener(object : ConfirmListener {
                        override fun onOkButton() {
                            AnalyticsTracker.logEvent(activity.getString(StringResources.eventOnDisconnect),
                                activity.getString(StringResources.disconnectReasonLineError))
                            activity.handleDisconnect()
                        }
                    })
                }
            }
            // As in showAccountStatusDialog, the dialog is stored even when finishing, but it is
            // shown only when not finishing.
            activity.currentDialog = dialog

            if (!activity.isFinishing) {
                activity.pendingError = error
                activity.currentDialog?.show()
            }

            AnalyticsTracker.logSimpleEvent(status)
        }

        /**
         * Wait until the lock status is no longer reserved, then show the restricted mode
         * dialog if the slot is free.
         *
         * @param activity Host activity
         * @param error Restricted mode failure
         */
        fun observeFreeState(activity: Gen8BaseActivity, error: RestrictedModeFailure) {
            // Observes with the activity as lifecycle owner, so updates stop when the activity is
            // destroyed.
            LockServiceFactory.getInstance().currentLockStatusLiveData().observe(activity) {
                    freeStateResult: SlotState ->
                if (freeStateResult.status != SlotStatus.RESERVED) {
                    // Removes every observer this activity owns on that LiveData, not only this
                    // lambda, so the dialog is shown at most once per call.
                    LockServiceFactory.getInstance().currentLockStatusLiveData().removeObservers(
                        activity
                    )
                    if (freeStateResult.status == SlotStatus.FREE) {
                        showAccountStatusDialog(activity, error)
                    }
                }
            }
        }

        /**
         * Show a warning dialog that can be used to display restriction messages.
         */
        fun showRestrictionDialog(activity: Gen8BaseActivity, message: String) {
            // This dialog is neither stored in currentDialog nor paired with pendingError, so
            // dismissDialog does not close it.
            val dialog = ConfirmDialog.FACTORY.createOkCancel(
                activity,
                activity.getString(StringResources.restrictionDialogTitle),
                message,
                activity.getString(StringResources.restrictionDialogSettingsButton),
                activity.getString(StringResources.restrictionDialogCancelButton),
            ).apply {
                setListener(object: ConfirmListener{
                    // Logs the background-restriction status before opening the app's system
                    // settings page.
                    override fun onOkButton() {
                        AnalyticsTracker.logStatusEvent(activity.getString(StringResources.settingsBackgroundRestricted))
                        ActivityHelper.openAppSettings(activity)
                    }
                })
            }
            // Show dialog
            dialog.show()
        }

        /**
         * Show a dialog telling that some permissions are missing.
         */
        fun showPermissionsDialog(activity: Gen8BaseActivity) {
            // Like showRestrictionDialog, it is shown directly without being recorded in
            // currentDialog.
            val dialog = ConfirmDialog.FACTORY.createOkCancel(
                activity,
                activity.getString(StringResources.permissionsDialogTitle),
                activity.getString(StringResources.permissionsDialogMessage),
                activity.getString(StringResources.permissionsDialogOkButton),
                activity.getString(StringResources.permissionsDialogCancelButton),
            ).apply {
                setListener(object: ConfirmListener{
                    // Only the cancel button is handled; it logs the missing-permissions status
                    // and hands control to the subclass hook.
                    override fun onCancelButton() {
                        AnalyticsTracker.logStatusEvent(activity.getString(StringResources.settingsMissingPermissions))
                        activity.onMissingPermissionsDismissed()
                    }
                })
            }
            // Show dialog
            dialog.show()
        }
    }

    /**
     * Current visible dialog, if applicable.
     */
    protected var currentDialog: Dialog? = null

    /**
     * Any pending error or data.
     */
    protected var pendingError: DataResult<Any?>? = null

    /**
     * Cast route provider.
     */
    private var castProvider: CastRouteProvider? = null

    /**
     * Media router used by Cast API.
     */
    private var mediaRouter: MediaRouter? = null

    /**
     * Callback associated with media router.
     */
    private var mediaRouterCallback: MediaRouterCallback? = null

    /**
     * Route selector used to find casting devices.
     */
    private var routeSelector: MediaRouteSelector? = null

    /**
     * Forbid screenshots and screen recording depending on the session state.
     */
    fun updateSecureFlag() {
        // The application must be a Gen8Application, since its sessionManager supplies both config
        // sources.
        val sessionManager = (application as Gen8Application).sessionManager

        // When configSource is available, its enabled flag decides: not enabled means secure. When
        // it is unavailable, appInformation decides: no screen capture allowed means secure. This
        // method only adds FLAG_SECURE and never clears it, so a flag set earlier stays on the
        // window.
        if (sessionManager.configSource.isAvailable() &&
            !sessionManager.configSource.isEnabled()) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        } else if (!sessionManager.configSource.isAvailable() &&
            !sessionManager.appInformation.allowsScreenCapture()) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
    }

    /**
     * Remove any displayed dialog and forget about any pending data.
     */
    protected fun dismissDialog() {
        // Clearing both fields keeps pendingError paired with the dialog that displays it; a null
        // currentDialog makes the dismiss a no-op.
        pendingError = null
        currentDialog?.dismiss()
        currentDialog = null
    }

    /**
     * Called when this activity is ready to be used.
     */
    open fun onReady() {
        // Do nothing by default
    }

    /**
     * Called when a key action is triggered from a dialog.
     *
     * @param key identifier of the action
     */
    open fun onKeyAction(key: String) {
        // Do nothing by default
    }

    /**
     * Called when user dismissed the dialog displayed to request permissions.
     */
    open fun onMissingPermissionsDismissed() {
        // Do nothing by default
    }

    /**
     * Recreate this activity, e.g. after a night mode change.
     */
    open fun recreateActivity() {
        // Subclasses can override this to avoid a full recreate; it is called from
        // onConfigurationChanged and onResume.
        recreate()
    }

    /**
     * Schedule a relaunch of the application, then kill the current process.
     */
    protected fun restartApplication() {
        // A relaunch is scheduled only on SDK 28 or lower, and only when the package has a launch
        // intent. On newer versions the process still exits but nothing restarts it from here.
        if (android.os.Build.VERSION.SDK_INT <= 28) {
            packageManager.getLaunchIntentForPackage(this.packageName)?.let {
                it.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                            or Intent.FLAG_ACTIVITY_NEW_TASK
                )
                // FLAG_ONE_SHOT lets the pending intent fire once; FLAG_IMMUTABLE stops the intent
                // from being changed by the sender.
                val mPendingIntent = PendingIntent.getActivity(
                    this, 0, it,
                    PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
                )
                val mgr = this.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                // The indexed assignment is Kotlin operator syntax for AlarmManager.set(type,
                // triggerAt, operation), which fires one second after now in wall-clock time.
                mgr[AlarmManager.RTC, System.currentTimeMillis() + 1000] = mPendingIntent
            }
        }
        // Runs on every SDK version: the activities in the task are finished and the process ends
        // with status 2.
        finishAffinity()
        exitProcess(2)
    }

    /**
     * Night-mode bits of the last configuration seen; null until the first onResume or the first
     * recreate from onConfigurationChanged.
     */
    private var lastUiMode: Int? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Masks uiMode down to the night bits, so unrelated uiMode changes do not count as a
        // change.
        val newMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        val currentMode = AppCompatDelegate.getDefaultNightMode()
        // Recreation happens only when the night bits differ from the last ones seen and the app
        // mode accepts them. Example: with MODE_NIGHT_YES set, a switch to UI_MODE_NIGHT_YES
        // recreates, but a switch to UI_MODE_NIGHT_NO does not.
        if (lastUiMode == null || lastUiMode != newMode) {
            // Only recreate for AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM or equivalent.
            if (currentMode == AppTheme.FOLLOW_SYSTEM.nightMode
                || (currentMode == AppCompatDelegate.MODE_NIGHT_NO && newMode == Configuration.UI_MODE_NIGHT_NO)
                || (currentMode == AppCompatDelegate.MODE_NIGHT_YES && newMode == Configuration.UI_MODE_NIGHT_YES)
            ) {
                // Recorded only when recreating, so a rejected change is checked again on the next
                // configuration change.
                lastUiMode = newMode
                recreateActivity() // Trigger the "recreate" function
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When isSmallScreen returns true, orientation follows the sensor but stays in landscape;
        // otherwise it is locked to portrait.
        requestedOrientation = when (isSmallScreen(this)) {
            true -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // All Cast setup is skipped without Google Play, so the media fields stay null and the
        // later lifecycle methods skip their router work.
        if(GooglePlayHelper.isGooglePlayAvailable(this)) {
            mediaRouter = MediaRouter.getInstance(this)
            mediaRouterCallback = MediaRouterCallback()
            routeSelector = MediaRouteSelector.Builder()
                .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
                .build()
            // Registered with no flags here; onStart raises the registration to active discovery.
            mediaRouter!!.addCallback(routeSelector!!,
                mediaRouterCallback!!, 0)

            try {
                // Returns a Task. Failures are sent to Crashlytics through reportException, while
                // exceptions thrown synchronously by the call are caught below and ignored.
                val castContext: Task<CastContext> = CastContext.getSharedInstance(this, castExecutor)
                castContext.addOnSuccessListener {
                    // Do nothing
                }.addOnFailureListener { exception ->
                    reportException(exception)
                }.addOnCanceledListener {
                    onTaskCanceled()
                }.addOnCompleteListener { task ->
                    onTaskComplete(task)
                }
            } catch (re: Exception) {
                // Do nothing
            }
        }
    }

    private fun reportException(exception: Exception) {
        // Records a non-fatal report; the activity keeps running without Cast.
        FirebaseCrashlytics.getInstance().recordException(exception)
    }

    private fun onTaskCanceled() {
    }

    private fun onTaskComplete(task: Task<*>) {
    }

    override fun onDestroy() {
        // Removed before super.onDestroy so the router holds no callback tied to this destroyed
        // activity.
        if(mediaRouterCallback != null) {
            val router = mediaRouter
            router?.removeCallback(mediaRouterCallback!!)
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()

        // The provider is dropped and set to null here, so onResume builds a new one for the next
        // visible period.
        if (castProvider != null) {
            val router: MediaRouter = MediaRouter.getInstance(this)
            router.removeProvider(castProvider!!)
            castProvider = null
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only request code 1 is handled. A denial, or an empty result array such as an
        // interrupted request, logs "false", and the first entry being granted logs "true".
        if (requestCode == 1) {
            if (grantResults.isNotEmpty() && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                AnalyticsTracker.logEvent(getString(StringResources.eventViewSmsPermission), "true")
            } else {
                AnalyticsTracker.logEvent(getString(StringResources.eventViewSmsPermission), "false")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val currentMode = AppCompatDelegate.getDefaultNightMode()
        val newMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        // Catches a night-mode change that happened while the activity was not resumed. It
        // recreates only in follow-system mode and only after a mode has been recorded, so the
        // first resume never recreates.
        if (currentMode == AppTheme.FOLLOW_SYSTEM.nightMode && lastUiMode != null && lastUiMode != newMode) {
            // Only recreate if we entered AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM!
            recreateActivity() // Trigger the "recreate" function
        }
        // Recorded on every resume, so onConfigurationChanged compares against the mode that is
        // currently shown.
        lastUiMode = newMode

        // Move back Cast provider, it is removed in onPause
        if(GooglePlayHelper.isGooglePlayAvailable(this)
            && castProvider == null) {
            // The null check keeps a second provider from being added if onResume runs again
            // before onPause.
            castProvider = CastRouteProvider(this)
            val router: MediaRouter = MediaRouter.getInstance(this)
            router.addProvider(castProvider!!)
        }
    }

    override fun onStart() {
        super.onStart()
        // Adding the same callback again updates its flags, turning on active route discovery
        // while the activity is visible.
        if(routeSelector != null
            && mediaRouterCallback != null) {
            val router = mediaRouter
            router?.addCallback(routeSelector!!,
                mediaRouterCallback!!, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY)
        }
    }

    override fun onStop() {
        // Registers the callback again with no flags, which turns off the discovery requested in
        // onStart while keeping the callback registered until onDestroy.
        if(routeSelector != null
            && mediaRouterCallback != null) {
            val router = mediaRouter
            router?.addCallback(routeSelector!!,
                mediaRouterCallback!!, 0)
        }
        super.onStop()
    }

    /**
     * Provide reporting information collected for this activity.
     */
    override fun getHeaders(): Map<String, String> {
        // Supplies the reporting headers that AccountCallback.HeaderSource requires, collected by
        // ActivityHelper for this activity.
        return ActivityHelper.collectReportingInfo(this)
    }


    /**
     * Media router callback implementation.
     */
    private class MediaRouterCallback : MediaRouter.Callback()

    /**
     * Disconnect the user, close picture-in-picture and go back to the login screen.
     */
    fun handleDisconnect() {
        /**
         * The application disconnect runs on the Default dispatcher. The UI steps then run on Main
         * only after disconnect() returns.
         */
        CoroutineScope(Dispatchers.Default).launch {
            (application as Gen8Application).disconnect()
            withContext(Dispatchers.Main) {
                // A local broadcast that listeners in this process can use to close
                // picture-in-picture before the login screen opens.
                val intent = Intent("CLOSE_PIP_INTENT_ACTION")
                LocalBroadcastManager.getInstance(this@Gen8BaseActivity).sendBroadcast(intent)
                startActivity(Intent(this@Gen8BaseActivity, LoginActivity::class.java))
                // Only this activity is finished, unlike manageCredentialError, which uses
                // finishAffinity.
                finish()
            }
        }
    }
}
