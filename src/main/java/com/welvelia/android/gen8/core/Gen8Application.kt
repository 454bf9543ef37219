/*
 * Base Application that ties process foreground and background transitions to session work, and
 * registers itself with ProcessLifecycleOwner in onCreate. Coming to the foreground, it starts
 * network monitoring when remote control is enabled and checks authorized lines unless
 * skipNextRefresh is set. Going to the background, it stops monitoring and the remote service,
 * pauses video and may stop the radio service. The line check runs in an IO coroutine and reports
 * problems by adding failures to the session's error manager. Subclasses supply the injector,
 * configuration and variant data through abstract getters, and the properties forward to them.
 */
package com.welvelia.android.gen8.core

import auth.account.AccountManager2.AccountListener
import app.activityhelper.AnalyticsTracker
import app.activityhelper.WorkScheduler
import android.annotation.TargetApi
import android.app.Application
import android.content.Intent
import android.os.Build
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.welvelia.android.gen8.core.app.radio.RadioService
import com.welvelia.android.gen8.core.app.remote.RemoteControlService
import config.SingletonProvider
import discovery.DiscoveryLog
import extension.isGen8Content
import coil.ImageLoader
import coil.ImageLoaderFactory
import app.features.FeatureConfig
import app.features.RestrictedModeProvider
import app.injector.Gen8Injector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.model.Outcome
import zalrarix.AuthorizedLineFailure
import zalrarix.GenericFailure
import zalrarix.RestrictedModeFailure
import resources.R
import app.settings.NetworkMonitor.NetworkListener
import app.ui.state.LineStatus
import app.ui.state.UiState

abstract class Gen8Application : Application(),
    DefaultLifecycleObserver, ImageLoaderFactory {

    companion object {
        private val logger = org.slf4j.LoggerFactory.getLogger(Gen8Application::class.java)
    }

    /**
     * When true, the next move to the foreground skips the authorized-line check.
     */
    var skipNextRefresh = false
    var pendingCheck = false

    protected val accountListener: AccountListener = AccountEventListener()

    /**
     * Registered only while the app is in the foreground with remote control enabled; each
     * connectivity change updates DiscoveryLog and starts or stops the remote control service.
     */
    private val restrictedModeListener: NetworkListener = object : NetworkListener {

        override fun onDisconnected() {
            DiscoveryLog.setOnline(false)
            stopRemoteService()
        }

        override fun onConnected(wifiName: String, signal: Int) {
            DiscoveryLog.setOnline(true)
            startRemoteService()
        }
    }

    /**
     * @return app variant
     */
    abstract fun getAppVariant(): String

    /**
     * @return device name
     */
    abstract fun getDeviceName(): String

    /**
     * Reference to session manager
     * @return session manager for gen8 app
     */
    abstract fun getSessionManager(): Gen8Injector

    /**
     * The session manager under the names callers use.
     */
    val sessionManager: Gen8Injector
        /**
         * The explicit JVM name is needed because the default getter name would clash with the
         * abstract getSessionManager(); the other renamed getters below follow the same rule.
         */
        @JvmName("sessionManagerProperty") get() = getSessionManager()

    val injector: Gen8Injector
        get() = getSessionManager()

    val appComponent: Gen8Injector
        get() = getSessionManager()


    /**
     * Abstract accessor to the feature configuration
     * @return feature flags and URLs
     */
    abstract fun getFeatureConfig(): FeatureConfig

    val featureConfig: FeatureConfig
        @JvmName("featureConfigProperty") get() = getFeatureConfig()

    /**
     * Abstract accessor to the restricted mode provider
     * @return restricted mode provider
     */
    abstract fun getRestrictedModeProvider(): RestrictedModeProvider

    val restrictedModeProvider: RestrictedModeProvider
        @JvmName("restrictedModeProviderProperty") get() = getRestrictedModeProvider()

    val appVariant: String
        @JvmName("appVariantProperty") get() = getAppVariant()

    val deviceName: String
        @JvmName("deviceNameProperty") get() = getDeviceName()

    /**
     * Whether the remote control service and network monitoring are used
     * @return true to enable remote control
     */
    abstract fun isRemoteControlEnabled(): Boolean

    /**
     * Whether radio playback is enabled
     * @return true to enable radio
     */
    abstract fun isRadioEnabled(): Boolean

    /**
     * Both callbacks are empty, so account updates and removals do nothing through this listener.
     */
    private class AccountEventListener : AccountListener {
        override fun onAccountUpdated(accountType: String, login: String?) {
        }

        override fun onAccountRemoved(accountType: String, login: String?) {
        }
    }


    // Builder with its option enabled
    override fun newImageLoader(): ImageLoader =
        ImageLoader.Builder(this).also {
            it.crossfade(true)
        }.build()


    fun checkIfHaveAuthorizedLinesAndRefreshUserData(refreshUserData: Boolean = true) {
        // A new scope is created on each call and never stored, so the work is not cancelled when
        // the app goes to the background, and repeated calls can run at the same time.
        CoroutineScope(Dispatchers.IO).launch {
            val sessionManager = getSessionManager()
            // A null user state ends the check silently, with no analytics and no error.
            val userState = sessionManager.authenticationDataService.getUserState() ?: return@launch
            val lineResolver = sessionManager.accountResolver
            val lines = sessionManager.authenticationDataService.getAccountLines()
            // Having no lines at all is reported as an authorized-line failure in the idle state,
            // and the line-status check below is skipped.
            if (lines.isEmpty()) {
                AnalyticsTracker.trackAuthenticationError(
                    this@Gen8Application,
                    UiState.IdleState
                )
                sessionManager.errorManager.addError(AuthorizedLineFailure(UiState.IdleState))
                return@launch
            }

            // On success, the operator label is saved and authentication is refreshed, with
            // refreshUserData passed through.
            val resolved = lineResolver.resolveLines(lines)
            if (resolved is Outcome.Success) {
                val operator = lineResolver.getOperatorLabel(resolved.value)
                lineResolver.saveOperator(this@Gen8Application, operator)
                sessionManager.refreshAuthent(refreshUserData)

                val reminder = sessionManager.reminderDataService
                if (reminder.shouldShowPermissionReminder()) {
                    AnalyticsTracker.logEventDetails(getString(R.string.gen8_event_connected_but_missing_permissions))
                    // The reminder is marked as shown before the error is added, so later checks
                    // report it again only if shouldShowPermissionReminder returns true again.
                    reminder.markPermissionReminderShown()
                    sessionManager.errorManager.addError(GenericFailure)
                }
            } else if (resolved is Outcome.Failure) {
                AnalyticsTracker.trackAuthenticationError(this@Gen8Application, resolved.error)
                sessionManager.errorManager.addError(AuthorizedLineFailure(resolved.error))
            }

            // Line status is checked whether resolution succeeded or failed. The showing is
            // recorded before the error is added, so the next shouldShowRestrictedDialog call
            // counts it.
            val linesStatus = lineResolver.getLinesStatus(lines)
            if (linesStatus != null && shouldShowRestrictedDialog(linesStatus)) {
                recordRestrictedModeChoice(linesStatus)
                sessionManager.errorManager.addError(RestrictedModeFailure(linesStatus))
            }
        }
    }

    /**
     * Terminates the current user session: cancels scheduled works and resets the session manager.
     */
    suspend fun disconnect() {
        // NonCancellable lets the worker cancellation and the session reset finish even if the
        // calling coroutine is cancelled partway through.
        withContext(NonCancellable) {
            WorkScheduler.cancelWorkers(this@Gen8Application)
            getSessionManager().reset()
        }
    }

    val appPackageName: String get() = packageName


    override fun onCreate() {
        super<Application>.onCreate()

        // Observes process lifecycle (foreground / background)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }


    /**
     * ProcessLifecycleOwner sends onStart when the first activity starts and onStop a short time
     * after the last one stops, so these follow the whole app rather than one screen.
     */
    override fun onStart(owner: LifecycleOwner) {
        onAppForegrounded()
    }

    override fun onStop(owner: LifecycleOwner) {
        stopBackgroundPlayback()
    }

    @TargetApi(Build.VERSION_CODES.P)
    protected fun noOpApi28() { // Do nothing.
    }

    /**
     * Resets the session; scheduled works are cancelled unless credentials are kept.
     */
    suspend fun reset(keepCredentials: Boolean, resetDeveloperMode: Boolean = false) {
        // Like disconnect, this runs as NonCancellable so that tracking, worker cancellation and
        // logout complete together.
        withContext(NonCancellable) {
            AnalyticsTracker.trackMessage(
                getString(R.string.gen8_event_on_reset),
                if (keepCredentials) "keep" else "erase"
            )

            if (!keepCredentials)
                WorkScheduler.cancelWorkers(this@Gen8Application)

            getSessionManager().logout(keepCredentials, resetDeveloperMode)
        }
    }

    /**
     * Stops the remote control service.
     */
    protected fun stopRemoteService() {
        getSessionManager().remoteControls.disconnect()
    }

    /**
     * Starts the remote control service.
     */
    private fun startRemoteService() {
        val playerFactory = getSessionManager().remoteControls
        playerFactory.startService(RemoteControlService::class.java)
    }


    /**
     * Called when the process goes to background
     */
    private fun stopBackgroundPlayback() {
        // Teardown mirrors the registration in onAppForegrounded, so connectivity changes made
        // while in the background do not restart the remote service.
        if (isRemoteControlEnabled()) {
            stopRemoteService()
            getSessionManager().networkMonitor.stopMonitoring()
            getSessionManager().networkMonitor.removeListener(restrictedModeListener)
        }

        // Video is always paused. The radio service is stopped only when the radio player is not
        // playing and isGen8Content is false for it.
        getSessionManager().videoPlayer.pausePlayback()
        // Stops the radio service when nothing is playing
        if (!getSessionManager().radioPlayer.isPlaying() &&
            !isGen8Content(getSessionManager().radioPlayer)
        )
            stopService(Intent(this, RadioService::class.java))
    }

    /**
     * Called when the process comes to foreground
     */
    private fun onAppForegrounded() {

        if (isRemoteControlEnabled()) {
            // The listener is added before monitoring starts, the reverse of the teardown order in
            // stopBackgroundPlayback.
            getSessionManager().networkMonitor.addListener(restrictedModeListener)
            getSessionManager().networkMonitor.startMonitoring()
        }

        // The flag is cleared here, so only one foreground transition is skipped each time it is
        // set.
        if (skipNextRefresh)
            skipNextRefresh = false
        else
            checkIfHaveAuthorizedLinesAndRefreshUserData()
    }


    /**
     * Keeps a streak counter. Recording the same status as last time adds 1 to the count, and a
     * different status resets it to 1. For example, last A with count 2, recording A gives 3,
     * while recording B gives count 1 with last B.
     */
    private fun recordRestrictedModeChoice(selectedFlag: LineStatus) {

        val prefService = SingletonProvider.getService(this)
        val valueName = prefService.getString("settings", "dialog_restricted_mode_last", null)
        // A missing or empty stored name means there was no earlier choice; LineStatus.valueOf
        // throws if a stored name matches no constant.
        val lastChoice = if (valueName != null && valueName.isNotEmpty()) {
            LineStatus.valueOf(valueName)
        } else
            null

        prefService.putString(
            "settings",
            "dialog_restricted_mode_last",
            selectedFlag.toString()
        )
        prefService.putInt(
            "settings",
            "dialog_restricted_mode_count",
            if (lastChoice == selectedFlag) 1 + prefService.getInt(
                "settings",
                "dialog_restricted_mode_count",
                0
            ) else 1
        )
    }

    // The dialog is shown at most 3 times in a row for the same mode
    private fun shouldShowRestrictedDialog(newRestrictedMode: LineStatus): Boolean {
        val prefService = SingletonProvider.getService(this)
        val valueName = prefService.getString("settings", "dialog_restricted_mode_last", null)
        val lastChoice = if (valueName != null && valueName.isNotEmpty()) {
            LineStatus.valueOf(valueName)
        } else
            null
        // Traced with the counter: for the same status, counts 1 and 2 allow another showing and
        // count 3 stops it. A different status always shows and resets the count to 1, so
        // returning to the first status later shows it again.
        val shouldShow = if (lastChoice == newRestrictedMode) {
            prefService.getInt("settings", "dialog_restricted_mode_count", 0) < 3
        } else true
        return shouldShow
    }
}
