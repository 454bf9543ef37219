/*
 * Tracks activity callbacks to treat each return to the foreground in the main process as a
 * launch, capture what opened the app, start the repositories and report the last process exit
 * reason. onActivityCreated builds pendingLaunch from the launching intent and queues an exit
 * query on a background executor. onActivityStarted initializes the repositories in the background
 * and, unless the intent carries the ipa flag, sets handledLaunch and dispatches pendingLaunch.
 * onActivityStopped clears handledLaunch once startedCount is zero, so the next start counts as a
 * new launch, and restarts the event session.
 */
package app.lifecycle2

import android.app.Activity
import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import androidx.annotation.RestrictTo
import androidx.annotation.UiThread
import config.SdkConfig
import app.event.ServicesRepository
import app.lifecycle.ActivityLifecycleTracker
import app.model.Referrer
import app.model.Trigger
import app.parc.request.isIpaFlagSet
import app.parc.request.isMainProcess
import app.services.core.StringIds
import com.dalrera.android.services.common.api.data.Event
import org.slf4j.LoggerFactory

open class AppExitTracker(
    dalreraApplicationSettingsParam: SdkConfig,
    repositoryInjectorParam: ServicesRepository
) :
    ActivityLifecycleTracker() {

    companion object {
        private val LOG = LoggerFactory.getLogger(AppExitTracker::class.java)

        /**
         * Asks for at most one historical exit record for this package (pid 0 covers all
         * processes) and reports its reason once. It needs API level R, which queueExitQuery
         * checks before scheduling it.
         */
        private fun queryExitInfo(context: Context, lifecycle: AppExitTracker) {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            if (activityManager != null) {
                val packageName = context.packageName
                val exitInfoList = activityManager.getHistoricalProcessExitReasons(packageName, 0, 1)

                if (exitInfoList != null && exitInfoList.isNotEmpty()) {
                    val info = exitInfoList.firstOrNull()
                    // Only an exit that was not reported yet is kept
                    val lastExitInfo = if (info != null && info.timestamp != lifecycle.lastExitTimestamp) {
                        info
                    } else {

                        null
                    }

                    if (lastExitInfo != null) {
                        // The timestamp is stored before the event is sent, so a later query that
                        // returns the same record yields null; for example, with 1000 stored, a
                        // record stamped 1000 is skipped.
                        lifecycle.lastExitTimestamp = lastExitInfo.timestamp

                        lifecycle.repositories.eventRepository.onEvent(
                            Event.builder()
                                .setType(context.getString(StringIds.exitEventType))
                                .setKey(context.getString(StringIds.exitEventKey))
                                .setValue(lifecycle.reasonName(lastExitInfo.reason))
                                .setExplicitReportOnly(true)
                                .build()
                        )
                    }
                }
            }
        }

        /**
         * Runs on the background executor for each start that is not yet handled, calling these
         * five repositories in this fixed order and starting the event session with true.
         */
        private fun initializeRepositories(lifecycle: AppExitTracker) {
            lifecycle.repositories.sunDatabaseRepository.open()
            lifecycle.repositories.versionChecker.checkVersion()
            lifecycle.repositories.remoteConfig.refresh()
            lifecycle.repositories.groupLockManager.resetAll()
            lifecycle.repositories.eventRepository.startSession(true)
        }

        /**
         * Called through a Handler post on the activity's main looper; the referrer may be null
         * when nothing was found in the intent.
         */
        private fun dispatchLaunchInfo(lifecycle: AppExitTracker, referrer: Referrer?) {
            lifecycle.repositories.apiRepository.initialize(referrer)
        }
    }

    @field:RestrictTo(RestrictTo.Scope.LIBRARY)
    private val settings = dalreraApplicationSettingsParam

    private val repositories = repositoryInjectorParam

    open var handledLaunch = false
    /**
     * Stays 0 until an exit is reported and is kept only in memory, so a new tracker reports the
     * newest record again.
     */
    open var lastExitTimestamp = 0L

    /**
     * Written in onActivityCreated, then read and cleared in dispatchPendingLaunch.
     */
    private var pendingLaunch: Referrer? = null

    /**
     * Known exit constants map to their names; any other code falls back to its decimal text, so a
     * reason of 99 gives "99".
     */
    private fun reasonName(reason: Int): String = when (reason) {
        ApplicationExitInfo.REASON_UNKNOWN -> "REASON_UNKNOWN"
        ApplicationExitInfo.REASON_EXIT_SELF -> "REASON_EXIT_SELF"
        ApplicationExitInfo.REASON_SIGNALED -> "REASON_SIGNALED"
        ApplicationExitInfo.REASON_LOW_MEMORY -> "REASON_LOW_MEMORY"
        ApplicationExitInfo.REASON_CRASH -> "REASON_CRASH"
        ApplicationExitInfo.REASON_CRASH_NATIVE -> "REASON_CRASH_NATIVE"
        ApplicationExitInfo.REASON_ANR -> "REASON_ANR"
        ApplicationExitInfo.REASON_INITIALIZATION_FAILURE -> "REASON_INITIALIZATION_FAILURE"
        ApplicationExitInfo.REASON_PERMISSION_CHANGE -> "REASON_PERMISSION_CHANGE"
        ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE -> "REASON_EXCESSIVE_RESOURCE_USAGE"
        ApplicationExitInfo.REASON_USER_REQUESTED -> "REASON_USER_REQUESTED"
        ApplicationExitInfo.REASON_USER_STOPPED -> "REASON_USER_STOPPED"
        ApplicationExitInfo.REASON_DEPENDENCY_DIED -> "REASON_DEPENDENCY_DIED"
        ApplicationExitInfo.REASON_OTHER -> "REASON_OTHER"
        ApplicationExitInfo.REASON_FREEZER -> "REASON_FREEZER"
        else -> reason.toString()
    }

    /**
     * Does nothing below API level R. Only exceptions thrown while submitting the task are caught
     * here and reported as an event with the value "error"; failures inside the background task
     * are not caught by this block.
     */
    private fun queueExitQuery(context: Context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                settings.appExecutors.background().execute {
                    queryExitInfo(context, this)
                }
            }
        } catch (exception: Exception) {
            repositories.eventRepository.onEvent(
                Event.builder()
                    .setType(context.getString(StringIds.exitEventType))
                    .setKey(context.getString(StringIds.exitEventKey))
                    .setValue("error")
                    .setThrowable(exception)
                    .setExplicitReportOnly(true)
                    .build()
            )
        }
    }

    @UiThread
    private fun dispatchPendingLaunch(activity: Activity) {
        try {
            repositories.apiRepository.clearState()
            if (repositories.isRealtimeEventEnabled) {
                repositories.useAppClient.sendUseApp()
            }
            repositories.pushTokenRepository.refreshNotificationStatus()
            repositories.apiRepository.checkAndUpdateApp()

            // The referrer is copied and cleared before posting, so the posted task sends this
            // launch's value even if onActivityCreated sets a new one before it runs.
            val launchInfo = pendingLaunch
            pendingLaunch = null
            Handler(activity.mainLooper).post {
                dispatchLaunchInfo(this, launchInfo)
            }

        } catch (throwable: Throwable) {
            // keep a safe gate
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        super.onActivityCreated(activity, savedInstanceState)
        // Every activity created before the launch is handled overwrites pendingLaunch, so the
        // last created activity's intent wins.
        if (!handledLaunch && activity.applicationContext.isMainProcess()) {

            activity.intent?.let { intent ->

                val launchTrigger = if (intent.hasExtra("t_bkb_t")) {
                    // A trigger bundle takes precedence over a referrer read from the intent,
                    // which in turn takes precedence over the intent's data string.
                    Trigger.fromBundle(intent.getBundleExtra("t_bkb_t"))
                } else {
                    null
                }
                this.pendingLaunch = when {
                    launchTrigger != null -> Referrer.fromTrigger(launchTrigger)
                    else -> {
                        Referrer.fromIntent(intent) ?: run {
                            intent.dataString?.let { data ->
                                if (data.isNotEmpty()) {
                                    // A non-empty data string becomes a link referrer typed "sun"
                                    // for either of the two prefixes and "unknown" otherwise; an
                                    // empty or absent data string leaves pendingLaunch null.
                                    val type = if (data.startsWith("https://u.")
                                        || data.startsWith("https://qlf-u.")
                                    ) {
                                        "sun"
                                    } else {
                                        "unknown"
                                    }
                                    Referrer.UniversalLinkReferrer(type, data)
                                } else {
                                    null
                                }
                            }
                        }
                    }
                }
                // The referrer extras and the trigger bundle are removed, so a later read of this
                // same intent finds no referrer to report again.
                Referrer.removeFrom(intent)
                intent.removeExtra("t_bkb_t")

                // The exit query is queued only when the activity has an intent.
                queueExitQuery(activity.applicationContext)
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)
        resumedCount
    }

    override fun onActivityStarted(activity: Activity) {
        super.onActivityStarted(activity)
        startedCount

        if (!handledLaunch && activity.applicationContext.isMainProcess()) {

            try {
                settings.appExecutors.background().execute {
                    initializeRepositories(this)
                }
            } catch (throwable: Throwable) {
                // keep a safe gate
            }

            // When the ipa flag is set, the repositories are still initialized but the launch
            // stays unhandled, so the next start repeats the initialization and can dispatch then.
            if (activity.intent?.isIpaFlagSet() != true) {
                handledLaunch = true
                dispatchPendingLaunch(activity)
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        super.onActivityStopped(activity)
        // With no started activities left, handledLaunch is reset, the session is closed, and a
        // new one is started with false unless the stopping activity's intent has the ipa flag.
        if (startedCount == 0 && activity.applicationContext.isMainProcess()) {
            handledLaunch = false
            repositories.eventRepository.let {
                it.closeSession()
                if (activity.intent?.isIpaFlagSet() != true) {
                    it.startSession(false)
                }
            }
        }
    }
}
