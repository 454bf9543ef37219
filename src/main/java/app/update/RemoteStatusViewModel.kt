package app.update

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.annotation.MainThread
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import app.account.extensions.getInstallerPackageNameCompat
import app.services.core.EventReporterProvider
import app.services.core.RemoteConfigProvider
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.common.api.data.Status
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallException
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.Task
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import ui.buttons.NpsStrings
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * ViewModel to handle Status and Google update.
 *
 *
 * Status is a forced update mechanism based on configuration feed retrieved remotely.
 *
 *
 * Google update allow the user to choose if he want to update or not.
 * Google update is enabled if the remote config is enabled (flag is true).
 * Google update display alert dialog only if an update is available (given by Google) with two cases:
 * - Flexible update. Proposed if the app was not updated since more than [daysCountForAutoUpdate] days, or for a gentle update status
 * - Immediate update. Proposed for a force update status, or when an update is already in progress
 *
 *
 * @param application Application object used as Context
 */
class RemoteStatusViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Defines UI events emitted by the ViewModel
     */
    sealed interface UiEvent {
        /**
         * Event emitted to close the activity
         */
        object FinishActivityEvent : UiEvent
    }

    /**
     * BUFFERED keeps events sent while nothing collects. receiveAsFlow hands each event to only
     * one collector.
     */
    private val eventChannel = Channel<UiEvent>(Channel.BUFFERED)
    private var dialogShown = false

    /**
     * As the continuous [Flow] is launched from constructor, this flag is used to disable automatic remote config check.
     * Otherwise, when flagged enabled, dialog can be displayed before checking Google update
     */
    private var updateCheckPending = true

    /**
     * [Flow] to be observed to handle UI events
     */
    val eventFlow: Flow<UiEvent> = eventChannel.receiveAsFlow()

    private val dialogState = MutableStateFlow<UpdateEvent>(UpdateEvent.NoOp)

    /**
     * [MutableStateFlow] to be observed to handle alert dialog state change
     */
    val dialogStateFlow: MutableStateFlow<UpdateEvent> = dialogState

    private val updateState = MutableStateFlow<UpdateState>(UpdateState.Idle)

    /**
     * [MutableStateFlow] to be observed to handle Google update state change
     */
    val updateStateFlow: MutableStateFlow<UpdateState> = updateState

    /**
     * Atomics because these are written from IO coroutines and read from other threads.
     */
    private val googleUpdateEnabled = AtomicBoolean(false)
    private val daysCountForAutoUpdate = AtomicInteger(30)
    private val appUpdateManagerLazy = lazy { AppUpdateManagerFactory.create(getApplication()) }
    val appUpdateManager: AppUpdateManager
        get() = appUpdateManagerLazy.value
    private val appContext: Context
        get() = getApplication<Application>().applicationContext
    private var remoteStatus: Status? = null
    private var updateInfo: AppUpdateInfo? = null
    private var installListener: InstallStateUpdatedListener? = null

    private fun shouldShowStatus(status: Status?): Boolean {
        var shouldShow = false
        status?.also {
            // A force update (action 3) is considered even when the remote flag is enabled. Every
            // other action is considered only when the flag is disabled. A null status is never
            // shown.
            if (it.action == 3 || !isRemoteFlagEnabled()) {
                // should not be shown when flag enabled and is not a force update
                // force update should always be shown even if the flag is enabled
                val isValidStatus = (it.action != 0 || !TextUtils.isEmpty(it.message))
                // A status is valid if it has a non-zero action or a non-empty message.
                if (isValidStatus) {
                    // A count of 0 means no display limit. Otherwise the status shows while
                    // displayCount < count: with count 2 it shows at displayCount 1 but not at 2.
                    if (it.count == 0 || (it.displayCount < it.count)) {
                        shouldShow = true
                    }
                }
            }
        }
        return shouldShow
    }

    private fun updateDialogState() {
        // Remote status values are collected from init, possibly before the Google check ends.
        // Until onAppUpdateInfoComplete runs, or checkGoogleUpdate finds the API disabled, every
        // value is ignored so a status dialog cannot win over a Google update.
        if (updateCheckPending) {
            return
        }
        remoteStatus?.also { remoteStatus ->

            val daysSinceLastUpdate = updateInfo?.clientVersionStalenessDays() ?: 0

            // A null staleness counts as 0 days, so the flexible auto-update branch cannot fire
            // without it. With the default 30, a staleness of 31 days qualifies and 30 does not.
            updateInfo?.also {
                // Any exception while building or sending the report is swallowed into a generic
                // error event. The dialog decision below still runs.
                try {
                    EventReporterProvider.get().onEvent(
                        Event.builder()
                            .setType(appContext.getString(NpsStrings.updateEventType))
                            .setKey(appContext.getString(NpsStrings.updateEventKey))
                            .setValue("updateAvailability_${updateAvailabilityToString(it.updateAvailability())}")
                            .setKvStore(Bundle().apply {
                                putString("status", remoteStatus.action.toString())
                                putString("availableVersionCode", it.availableVersionCode().toString())
                                putString("updateAvailability", updateAvailabilityToString(it.updateAvailability()))
                                putString("clientVersionStalenessDays", it.clientVersionStalenessDays()?.toString())
                                putString("isUpdateTypeAllowed", "IMMEDIATE=${it.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)}, FLEXIBLE=${it.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)}")
                                putString("installStatus", installStatusToString(it.installStatus()))
                            })
                            .setExplicitReportOnly(true)
                            .build()
                    )
                } catch (e: Exception) {
                    EventReporterProvider.get().onEvent(
                        Event.builder()
                            .setType(appContext.getString(NpsStrings.updateEventType))
                            .setKey(appContext.getString(NpsStrings.updateEventKey))
                            .setValue("appUpdateInfo error")
                            .setExplicitReportOnly(true)
                            .build()
                    )
                }
                // Only the first decision after each checkGoogleUpdate sticks. Later status
                // emissions are ignored until checkGoogleUpdate resets dialogShown.
                if (!dialogShown) {
                    // Branch order sets priority: forced immediate update, then the remote flag
                    // stopping everything else, then an update already in progress, then the
                    // stale-app flexible update, then a gentle status, then any showable status.
                    if (remoteStatus.action == 3 &&
                        it.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
                        && ((it.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE)
                                || it.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS)
                    ) {
                        // If forced update && immediate is allowed, check if google update is required. Otherwise, fallback to our custom update dialog
                        if (dialogState.value is UpdateEvent.StartGoogleUpdate) {
                            // do not start google update if already forced to display it. Just close the activy in that case
                            sendFinishActivity()
                        } else {
                            // A second forced match while StartGoogleUpdate is still set closes
                            // the activity instead of launching the immediate flow again.
                            dialogState.value = UpdateEvent.StartGoogleUpdate(it, AppUpdateType.IMMEDIATE, "must_upgrade")
                            dialogShown = true
                        }
                    } else if (isRemoteFlagEnabled()) {
                        // No need to continue if flag active && not forced update
                        dialogState.value = UpdateEvent.NoOp
                    }
                    // if the google update is in progress, start the immediate flow again so the update can be done
                    else if (it.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS &&
                        it.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
                    ) {
                        // If StartGoogleUpdate is already set, it is replaced by NoOp rather than
                        // emitted twice. dialogShown is set either way, so the decision is final.
                        if (dialogState.value is UpdateEvent.StartGoogleUpdate) {
                            // do not start google update if already forced to display it
                            dialogState.value = UpdateEvent.NoOp
                        } else {
                            dialogState.value = UpdateEvent.StartGoogleUpdate(it, AppUpdateType.IMMEDIATE, "in_progress")
                        }
                        dialogShown = true
                    } else if (isUpdateAvailableForType(it, AppUpdateType.FLEXIBLE)
                        && (daysSinceLastUpdate > daysCountForAutoUpdate.get())
                    ) {
                        // auto update display flexible update dialog only if the app id not updated since daysCountForAutoUpdate days count
                        if (dialogState.value is UpdateEvent.StartGoogleUpdate) {
                            // do not start google update if already forced to display it
                            dialogState.value = UpdateEvent.NoOp
                        } else {
                            dialogState.value = UpdateEvent.StartGoogleUpdate(it, AppUpdateType.FLEXIBLE, "google_auto_update")
                        }
                        dialogShown = true
                    } else if (shouldShowStatus(remoteStatus) && remoteStatus.action == 2) {
                        // If we should show remote status dialog && its action is gentle update, check if google update is allowed for Flexible. Otherwise, fallback to our custom update dialog
                        if (dialogState.value is UpdateEvent.StartGoogleUpdate) {
                            // do not start google update if already forced to display it
                            dialogState.value = UpdateEvent.NoOp
                        } else if (isUpdateAvailableForType(it, AppUpdateType.FLEXIBLE)) {
                            dialogState.value = UpdateEvent.StartGoogleUpdate(it, AppUpdateType.FLEXIBLE, "should_upgrade")
                        } else {
                            // Gentle update with no flexible Google update available: fall back to
                            // the status's own dialog.
                            dialogState.value = UpdateEvent.SunRemoteStatus(remoteStatus)
                        }
                        dialogShown = true
                    } else if (shouldShowStatus(remoteStatus)) {
                        // If we should show remote status dialog, show it
                        dialogState.value = UpdateEvent.SunRemoteStatus(remoteStatus)
                    } else {
                        dialogState.value = UpdateEvent.NoOp
                    }
                } // else do nothing if dialog already shown. Take first display remote state
            } ?: run {
                // No Google update info: only the remote status can be shown
                if (shouldShowStatus(remoteStatus)) {
                    // Without AppUpdateInfo (API disabled or lookup failed), only the remote
                    // status can be shown.
                    dialogState.value = UpdateEvent.SunRemoteStatus(remoteStatus)
                } else {
                    dialogState.value = UpdateEvent.NoOp
                }
            }
        } ?: run {
            // No remote status yet: nothing to display.
            dialogState.value = UpdateEvent.NoOp
        }

    }

    init {

        initEnabledRemoteConf()
        initDaysCountRemoteConf()
        val listener = InstallStateUpdatedListener { state ->
            onInstallStateUpdated(state)
        }
        // The listener sees every install state, but onInstallStateUpdated drops them while the
        // Google update flag is off.
        appUpdateManager.registerListener(listener)
        installListener = listener

        // Continuous event obsrbation
        viewModelScope.launch {
            RemoteConfigProvider.get().getStatusLiveData()
                .asFlow()
                .flowOn(Dispatchers.IO)
                .collect { status ->
                    remoteStatus = status
                    updateDialogState()
                }
        }
    }

    override fun onCleared() {
        installListener?.let { appUpdateManager.unregisterListener(it) }
        installListener = null
        super.onCleared()
    }

    private fun onInstallStateUpdated(state: InstallState) {
        if (googleUpdateEnabled.get()) {
            when (state.installStatus()) {
                InstallStatus.DOWNLOADING -> {
                    // Progress is passed on as bytes downloaded and total bytes to download.
                    updateState.value = UpdateState.GoogleUpdateDownloading(state.bytesDownloaded(), state.totalBytesToDownload())
                }

                InstallStatus.DOWNLOADED -> {
                    // DOWNLOADED, not INSTALLED, maps to Installed. The actual install is started
                    // through completeFlexibleUpdate.
                    updateState.value = UpdateState.Installed
                }

                else -> {
                    // Every other status, including INSTALLING, FAILED and CANCELED, resets to
                    // Idle.
                    updateState.value = UpdateState.Idle
                }
            }
        }
    }

    private fun onAppUpdateInfoComplete(result: Task<AppUpdateInfo>) {
        // Cleared before the success check, so a failed lookup still lets the remote status be
        // shown. updateInfo then stays null from the reset in checkGoogleUpdate.
        updateCheckPending = false
        if (result.isSuccessful) {
            updateInfo = result.result
        } else {
            val installerPackageName = getInstallerPackageName(appContext)
            val mappedInstallerPackageName = mapInstallerName(installerPackageName)
            // The value carries the InstallException error code, or "other" for any other failure,
            // plus the mapped installer name.
            EventReporterProvider.get().onEvent(
                Event.builder()
                    .setType(appContext.getString(NpsStrings.updateEventType))
                    .setKey(appContext.getString(NpsStrings.updateEventKey))
                    .setValue(
                        appContext.getString(
                            NpsStrings.appUpdateInfoErrorFormat,
                            (result.exception as? InstallException)?.errorCode ?: "other",
                            mappedInstallerPackageName
                        )
                    )
                    .putKeyValue("installerPackageName", installerPackageName)
                    .setThrowable(result.exception)
                    .setExplicitReportOnly(true)
                    .build()
            )
        }
        updateDialogState()
    }

    private fun sendFinishActivity() {
        // The send runs in viewModelScope, so it is dropped if the ViewModel is cleared first.
        viewModelScope.launch {
            eventChannel.send(UiEvent.FinishActivityEvent)
        }
    }

    private fun getInstallerPackageName(context: Context): String {

        val appContext = context.applicationContext
        val installerPackageName: String?
        try {
            val packageManager = appContext.packageManager
            val appPackageName = appContext.packageName
            installerPackageName = packageManager.getInstallerPackageNameCompat(appPackageName)
        } catch (error: Exception) {
            // Both a failed lookup and a null installer report "unknown".
            return "unknown"
        }
        return installerPackageName ?: "unknown"
    }

    /**
     * Listen for google update remote config param giving the days count before proposing a flexible Google update.
     * If no `daysCountForGoogleAutoUpdate` param found, defaults to 30
     */
    private fun initDaysCountRemoteConf() {
        // One-shot read, then a continuous one. An unparsable one-shot value keeps the current
        // count (initially 30), while an unparsable live value resets it to 30.
        viewModelScope.launch(Dispatchers.IO) {
            val daysCount = RemoteConfigProvider.get()
                .getString("daysCountForGoogleAutoUpdate", "30")
            daysCount?.let {
                it.toIntOrNull()?.let {
                    daysCountForAutoUpdate.set(it)
                }
            }
        }
        viewModelScope.launch(Dispatchers.IO) {
            RemoteConfigProvider.get().getStringLiveData("daysCountForGoogleAutoUpdate", "30").asFlow()
                .flowOn(Dispatchers.IO)
                .collect { daysCount ->
                    daysCountForAutoUpdate.set(daysCount?.toIntOrNull() ?: 30)
                }
        }
    }

    /**
     * Listen for google update remote config group responsible for enabling/disabling Google update.
     * If no `enableGoogleUpdateApi` param found, defaults to false
     */
    private fun initEnabledRemoteConf() {
        // One-shot read, then continuous updates of the same key. The default "false" leaves the
        // Google update disabled.
        viewModelScope.launch(Dispatchers.IO) {
            val enabled = RemoteConfigProvider.get()
                .getString("enableGoogleUpdateApi", "false")
            enabled?.also {
                setGoogleUpdateEnabled(it)
            }
        }
        viewModelScope.launch(Dispatchers.IO) {
            RemoteConfigProvider.get().getStringLiveData("enableGoogleUpdateApi", "false").asFlow()
                .flowOn(Dispatchers.IO)
                .collect { enabled ->
                    setGoogleUpdateEnabled(enabled)
                }
        }
    }

    private fun openUrlOrStore(url: String?) {
        if (url.isNullOrEmpty()) {
            // open store only if url is empty
            openStore(appContext)
        } else {
            openUri(appContext, url)
        }
    }

    private fun setGoogleUpdateEnabled(enabled: String?) {
        try {
            // Only "true", ignoring case, enables the update. Null or any other text disables it.
            googleUpdateEnabled.set(enabled?.toBoolean() ?: false)
        } catch (e: Exception) {
            googleUpdateEnabled.set(false)
        }
    }

    /**
     * Trigger Google update check state to determine if an update is available.
     * This will trigger the UI to be displayed if allowed.
     */
    fun checkGoogleUpdate() {
        // Reset before every check so a stale AppUpdateInfo and the one-decision guard do not
        // carry over from the previous check.
        updateInfo = null
        dialogShown = false
        // From now, trigger update dialog if enabled
        if (googleUpdateEnabled.get()) {
            // Status updates are ignored until the AppUpdateInfo task completes.
            updateCheckPending = true
            val appUpdateInfo = appUpdateManager.appUpdateInfo
            appUpdateInfo.addOnCompleteListener { result -> onAppUpdateInfoComplete(result) }
        } else {
            // With the Google API disabled, the decision is made right away from the remote status
            // alone.
            updateCheckPending = false
            updateDialogState()
        }
    }

    /**
     * Complete flexible update to terminate the download and start the installation!
     */
    @MainThread
    fun completeFlexibleUpdate() {
        appUpdateManager.completeUpdate()
    }

    /**
     * Method used to check if remote status configuration is enabled in remote feed
     */
    fun isRemoteFlagEnabled(): Boolean {
        return RemoteConfigProvider.get().isEnabled
    }

    /**
     * Method used to handle action from dialog based on [Status]
     * @param status Status required to know which action to perform
     */
    fun handleDialogStatus(status: Status) {
        // The cached status is cleared before acting, whichever action follows.
        clearRemoteStatusCache()

        // Automatically dismiss dialog
        dialogState.value = UpdateEvent.NoOp

        val isUrlPresent = !status.url.isNullOrEmpty()
        when (status.action) {
            // Action 1 opens the URL only when one is present. It never falls back to the store
            // and never closes the activity.
            1 -> {
                // Open link url case
                if (isUrlPresent) {
                    openUri(appContext, status.url)
                }
            }

            // Action 2 opens the URL, or the store page when the URL is empty.
            2 -> {
                openUrlOrStore(status.url)
            }

            // Action 3 opens the URL or the store, then closes the activity.
            3 -> {
                openUrlOrStore(status.url)
                sendFinishActivity()
            }

            // Action 4 opens the URL if present, then always closes the activity.
            4 -> {
                if (isUrlPresent) {
                    openUri(appContext, status.url)
                }
                sendFinishActivity()
            }

            else -> {
                // Only actions 1 to 4 are handled here. Any other value throws.
                throw IllegalStateException("Dialog should not be displayed for status action value ${status.action}")
            }
        }
    }

    /**
     * Method used to handle only after execution action
     * @param status Status required to know which action to perform
     */
    fun handleStatusAction(status: Status) {
        clearRemoteStatusCache()

        // Automatically dismiss dialog
        dialogState.value = UpdateEvent.NoOp

        // After an external action, only actions 3 and 4 close the activity. All others just
        // dismiss the dialog.
        when (status.action) {
            3 -> sendFinishActivity()

            4 -> sendFinishActivity()

            else -> {}
        }
    }

    /**
     * Method used to clear the remote status cache
     */
    fun clearRemoteStatusCache() {
        RemoteConfigProvider.get().clearCache()
    }

    companion object {
        private val LOG = org.slf4j.LoggerFactory.getLogger(RemoteStatusViewModel::class.java)

        /**
         * True only when an update is available and the given type is allowed. An update in
         * progress does not count.
         */
        private fun isUpdateAvailableForType(info: AppUpdateInfo, @AppUpdateType updateType: Int): Boolean {
            return info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(updateType)
        }

        private fun installStatusToString(installStatus: Int): String {
            return when (installStatus) {
                InstallStatus.DOWNLOADED -> "DOWNLOADED"
                InstallStatus.UNKNOWN -> "UNKNOWN"
                InstallStatus.PENDING -> "PENDING"
                InstallStatus.DOWNLOADING -> "DOWNLOADING"
                InstallStatus.INSTALLING -> "INSTALLING"
                InstallStatus.INSTALLED -> "INSTALLED"
                InstallStatus.FAILED -> "FAILED"
                InstallStatus.CANCELED -> "CANCELED"
                else -> installStatus.toString()
            }
        }

        private fun updateAvailabilityToString(updateAvailability: Int): String {
            return when (updateAvailability) {
                UpdateAvailability.UNKNOWN -> "UNKNOWN"
                UpdateAvailability.UPDATE_NOT_AVAILABLE -> "UPDATE_NOT_AVAILABLE"
                UpdateAvailability.UPDATE_AVAILABLE -> "UPDATE_AVAILABLE"
                UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS -> "DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS"
                else -> updateAvailability.toString()
            }
        }

        private fun mapInstallerName(installerPackageName: String): String {
            return when (installerPackageName) {
                "com.android.vending" -> {
                    // Play store
                    "google_play_store"
                }

                "com.amazon.venezia" -> {
                    // Amazon store
                    "amazon"
                }

                "com.huawei.appmarket" -> {
                    // Huawei store
                    "huawei"
                }

                "com.google.android.packageinstaller" -> {
                    // Apk file install
                    "package_installer"
                }

                else -> {
                    // Unknown installer names are cut to 50 characters and lowercased with
                    // Locale.ROOT, so the reported value stays bounded and the same on every
                    // device locale.
                    installerPackageName.take(50).lowercase(Locale.ROOT)
                }
            }
        }

        fun getActivityLabel(activity: Activity): CharSequence {
            return try {
                // Falls back to the activity title when its info cannot be found.
                val activityInfo = activity.packageManager.getActivityInfo(activity.componentName, PackageManager.GET_META_DATA)
                activityInfo.loadLabel(activity.packageManager).toString()
            } catch (e: PackageManager.NameNotFoundException) {
                activity.title
            }
        }

        fun openUri(context: Context, uri: String?) {
            uri?.also {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(it))
                // NEW_TASK is required because the callers start the intent from the application
                // context, not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                try {
                    // If no app can handle the URI, the request is silently dropped.
                    context.startActivity(intent)
                } catch (ignore: ActivityNotFoundException) {
                }
            }
        }

        /**
         * Method used to open the device store to see the app
         */
        fun openStore(context: Context) {
            // The store URL is built from the storeUrlFormat resource and this app's package name.
            val store = Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(NpsStrings.storeUrlFormat, context.packageName)))
            store.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(store)
            } catch (ignore: ActivityNotFoundException) {
            }
        }


    }
}
