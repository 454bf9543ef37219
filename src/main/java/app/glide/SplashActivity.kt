/*
 * Holds the splash screen until three signals have each counted down a shared counter: the first
 * login-state value, a DRM check that ends in OK or NOT_SUPPORTED, and a three-second timer.
 * Whichever signal arrives last reaches zero in launchNextScreen. That call opens the main or
 * login screen, copies deep-link data across and finishes. onStart rebuilds the counter and
 * restarts all three signals, so every visible start needs a full set again. A DRM FAILURE never
 * counts down; it shows a blocking dialog whose OK button closes the activity.
 */
package app.glide

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import app.activityhelper.ActivityHelper
import app.activityhelper.AnalyticsTracker
import app.activityhelper.WorkScheduler
import app.deeplink.DeepLinkRouter
import app.dialog.ConfirmDialog
import app.drm.DrmStatus
import app.reminder2.AlertCache
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.gen8.core.Gen8MainActivity
import com.welvelia.android.gen8.core.app.account.LoginActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicInteger
import org.slf4j.LoggerFactory
import ui.ColorUtil
import ui.tips.TipsView

@ExperimentalMaterial3Api
@ExperimentalMaterial3WindowSizeClassApi
abstract class SplashActivity : AppCompatActivity() {

    /**
     * Set from the first login-state value and read only once the counter reaches zero.
     */
    private var isLoggedIn: Boolean = false
    private var drmDialog: ConfirmDialog? = null
    /**
     * Counts the signals still outstanding; replaced with a fresh counter on every onStart.
     */
    private var pendingChecks = AtomicInteger(MAX_STEPS)
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Tells onResume whether the timer has already counted down, so it is not posted a second time
     * for the same start.
     */
    private var timeoutFired = false
    /**
     * Counts as one of the three signals, so the splash stays up at least three seconds even when
     * login and DRM answer sooner.
     */
    private val timeoutRunnable = Runnable {
        timeoutFired = true
        launchNextScreen()
    }

    private fun checkDrm() {
        // Runs off the main thread; each navigation or dialog step is switched back to Main.
        CoroutineScope(Dispatchers.Default).launch {
            val sessionManager = (application as Gen8Application).sessionManager
            sessionManager.drmChecker.checkDrmAvailability(
                10L
            ).drmStatus.let { status ->
                when (status) {
                    DrmStatus.OK -> {
                        sessionManager.isEncryptEnabled = true
                        withContext(Dispatchers.Main) { launchNextScreen() }
                    }

                    DrmStatus.NOT_SUPPORTED -> {
                        (application as Gen8Application).sessionManager.settingsProvider.setSetting(Ids.DRM_NOT_SUPPORTED, true)
                        sessionManager.isEncryptEnabled = false
                        withContext(Dispatchers.Main) {
                            launchNextScreen()
                        }
                    }

                    // FAILURE and any unlisted status leave the counter undecremented, so the
                    // splash cannot advance on its own.
                    DrmStatus.FAILURE -> {
                        sessionManager.isEncryptEnabled = false
                        withContext(Dispatchers.Main) {
                            showDrmErrorDialog()
                        }
                    }

                    else -> {}
                }
            }
        }
    }

    private fun observeLoginState() {
        // Route to the next screen once the first login state is known
        (application as Gen8Application).sessionManager.authenticationDataService.observeUserState().let { liveData ->
            liveData.observe(this) {
                // Detaching after the first value stops later login changes from counting down
                // again within the same start.
                liveData.removeObservers(this)
                isLoggedIn = (it != null)
                launchNextScreen()
            }
        }
    }

    /**
     * The NonCancellable job is not tied to the activity, so the migration keeps running if the
     * activity is destroyed.
     */
    private fun migrateAlertSettings() = CoroutineScope(NonCancellable)
        .launch(Dispatchers.Default) {
            val alert = AlertCache.getAlertAdvance(this@SplashActivity)
            // -1 means no advance is stored; the cache is cleared either way, so each stored value
            // is migrated at most once.
            if (alert != -1) {
                (application as Gen8Application).sessionManager.reminderDataService.setReminderDelayBeforeProgramStartsInMinutes(alert)
            }
            AlertCache.clearAlertAdvance(this@SplashActivity)
        }


    private fun showDrmErrorDialog() {
        // Skips the dialog when the activity is already closing.
        if (!isFinishing) {
            val message = getString(R.string.gen8_error_drm_unavailable)
            val title = getString(R.string.dalrera_core_ui_dialog_title)
            drmDialog = ConfirmDialog.FACTORY.createMessage(this, title, message).apply {
                setCancelable(false)
                setListener(object : ConfirmDialog.ConfirmListener {
                    override fun onOkButton() {
                        finish()
                    }
                })
                show()
                AnalyticsTracker.logError(message)
            }
        }
    }

    @Synchronized
    private fun launchNextScreen() {
        // Example: login arrives (3 to 2), DRM OK (2 to 1), timer after three seconds (1 to 0);
        // only that third call navigates.
        if (pendingChecks.decrementAndGet() == 0) {
            if (!isFinishing) {
                val intent = when (isLoggedIn) {
                    true -> {
                        // A signed-in user gets background work scheduled; otherwise that work is
                        // cancelled before the login screen opens.
                        WorkScheduler.scheduleWorkers(application)
                        Intent(this, Gen8MainActivity::class.java)
                    }
                    else -> {
                        WorkScheduler.cancelWorkers(application)
                        Intent(this, LoginActivity::class.java)
                    }
                }
                DeepLinkRouter.copyIntentData(this, intent)
                startActivity(intent)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        (application as Gen8Application).skipNextRefresh = true
        super.onCreate(savedInstanceState)
        window.statusBarColor = ContextCompat.getColor(this, android.R.color.transparent)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        ActivityHelper.showStatusHideNav(this)
        // Small screens are locked to sensor landscape, all others to portrait.
        requestedOrientation =
            if (ColorUtil.isSmallScreen(this))
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            else
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        migrateAlertSettings()
        TipsView.Companion.setTipsShownSinceAppLaunch(this, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        mainHandler.removeCallbacks(timeoutRunnable)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        // Removing the timer while paused stops it counting down in the background; onResume posts
        // it again with a full three seconds.
        mainHandler.removeCallbacks(timeoutRunnable)
        // The dialog is dismissed and dropped on pause; it reappears only if a later onStart's DRM
        // check fails again.
        drmDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
            drmDialog = null
        }
    }

    override fun onResume() {
        super.onResume()
        // onStart has already posted the timer, so removing it first leaves just one pending copy.
        mainHandler.removeCallbacks(timeoutRunnable)
        if (!timeoutFired) {
            mainHandler.postDelayed(timeoutRunnable, 3000)
        }
    }

    override fun onStart() {
        super.onStart()
        timeoutFired = false
        mainHandler.postDelayed(timeoutRunnable, 3000)
        pendingChecks = AtomicInteger(MAX_STEPS)
        observeLoginState()
        checkDrm()
    }

    companion object {
        private const val MAX_STEPS = 3
        private val LOG = LoggerFactory.getLogger(SplashActivity::class.java)
    }
}
