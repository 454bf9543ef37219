package app.activityhelper

import android.accessibilityservice.AccessibilityServiceInfo
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.AppOpsManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.text.TextUtils
import android.view.accessibility.AccessibilityManager
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import app.core.R
import app.model.Referrer
import app.ui3.AppRunBlocking
import ui.ColorUtil
import browser.CustomTabsLauncher
import com.welvelia.android.gen8.core.Gen8Application
import config.SingletonProvider
import org.slf4j.LoggerFactory
import java.util.HashMap
import java.util.Locale

object ActivityHelper {
    private val log = LoggerFactory.getLogger(ActivityHelper::class.java)

    /**
     * Set the action bar title to a string
     */
    fun setActionBarTitle(activity: AppCompatActivity, name: CharSequence?) {
        val actionBar = activity.supportActionBar
        if (actionBar != null) {
            actionBar.title = name?.toString()
            actionBar.subtitle = null
        }
    }

    /**
     * Prepare AppCompat activity (currently does nothing)
     */
    fun prepareAppCompat(activity: AppCompatActivity) {
        // NOP
    }

    /**
     * Collect extra information for reporting
     */
    fun dumpExtraReportingInfo(activity: Activity): MutableMap<String, String> {
        val map = HashMap<String, String>()
        map["common.tablet"] = ColorUtil.isTablet(activity).toString()
        // The token is read inside a blocking call with a timeout, and a null token is stored as
        // an empty string.
        AppRunBlocking.runBlockingWithTimeOut(activity.resources, kpiOnErrorPrefix = activity.getString(R.string.loading)) {
            val sessionManager = (activity.application as Gen8Application).sessionManager.userRepository
            map["tv.login"] = sessionManager.getToken() ?: ""
        }
        val settings = (activity.application as Gen8Application).sessionManager.settingsProvider
        // Both player settings are stored as their toString() values.
        map["tv.video.decryptage"] = settings.playerModeLevel3.toString()
        map["tv.video.decodage"] = settings.playerModePlayready.toString()
        return map
    }

    /**
     * Extra information attached to the reports (same as [dumpExtraReportingInfo])
     */
    fun collectReportingInfo(activity: Activity): MutableMap<String, String> = dumpExtraReportingInfo(activity)

    /**
     * Touch application tasks
     */
    @SuppressLint("NewApi")
    fun touchAppTasks(appContext: Context) {
        val systemService = appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val appTasks = systemService.appTasks
        for (task in appTasks) {
            task.taskInfo.baseIntent.categories
        }
    }

    /**
     * Create share intent
     */
    fun createShareIntent(context: Context, contentTitle: String): Intent {
        return Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
            putExtra(
                Intent.EXTRA_TEXT,
                context.getString(
                    R.string.share_content_text,
                    contentTitle,
                    context.getString(R.string.app_name),
                )
            )
        }.let {
            // The send intent is wrapped in a chooser, so the user always picks the target app.
            Intent.createChooser(it, context.getString(R.string.detail_sharing_toolbar))
        }
    }



    fun openAppSettings(activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            // The "package:" URI selects this app's own details page in system settings.
            data = Uri.parse("package:${activity.packageName}")
        }
        activity.startActivity(intent)
    }

    /**
     * Attempt to open a URL using UriIntent (to a browser), falling back to a custom tab
     */
    fun openUrl(activity: Activity, urlString: String?) {
        // A null or empty URL returns without launching anything.
        if (urlString.isNullOrEmpty()) {
            return
        }
        try {
            // Matching is case-insensitive, so "guide.PDF" also gets the explicit application/pdf
            // type.
            val intent = if (urlString.endsWith(".pdf", ignoreCase = true)) {
                Intent(Intent.ACTION_VIEW).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    setDataAndType(Uri.parse(urlString), "application/pdf")
                }
            } else {
                Intent(Intent.ACTION_VIEW, Uri.parse(urlString)).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            openCustomTab(activity, urlString)
        } catch (e: IllegalStateException) {
            openCustomTab(activity, urlString)
        }
    }

    /**
     * Attempt to open a URL using CustomTabsIntent (in-app browser)
     */
    fun openCustomTab(activity: Activity, urlString: String?) {
        // A null or empty URL opens no tab.
        if (urlString.isNullOrEmpty()) {
            return
        }
        val builder = CustomTabsIntent.Builder()
            .setShowTitle(true)
            .setUrlBarHidingEnabled(true)
        CustomTabsLauncher.launchUrl(activity, urlString, builder)
    }

    /**
     * show the system bars
     */
    fun showSystemBars(activity: Activity?) {
        if (activity != null) {
            val uiController =
                WindowInsetsControllerCompat(activity.window, activity.window.decorView.rootView)
            uiController.show(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
        }
    }

    /**
     * hide the system bars
     */
    fun hideSystemBars(activity: Activity?) {
        if (activity != null) {
            val uiController =
                WindowInsetsControllerCompat(activity.window, activity.window.decorView.rootView)
            uiController.hide(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
            // After hiding, a swipe shows the bars only transiently, and they hide again on their
            // own.
            uiController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }
    /**
     * show the status bar and hide the navigation bar
     */
    fun showStatusHideNav(activity: Activity?) {
        if (activity != null) {
            val uiController =
                WindowInsetsControllerCompat(activity.window, activity.window.decorView.rootView)
            uiController.show(WindowInsetsCompat.Type.statusBars())
            uiController.hide(WindowInsetsCompat.Type.navigationBars())
            uiController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    /**
     * Restore the fullscreen player look once an overlay that showed the system bars is gone
     */
    fun updateSystemUi(activity: Activity?) {
        hideSystemBars(activity)
    }

    /**
     * Size of the screen in pixels, x being the width and y the height in the current orientation
     */
    fun getScreenSize(context: Context): Point {
        val metrics = context.resources.displayMetrics
        return Point(metrics.widthPixels, metrics.heightPixels)
    }

    /**
     * Top left corner of the content area on the screen
     */
    fun getContentOrigin(context: Context): Point {
        return Point(0, 0)
    }

    /**
     * On a phone in landscape the navigation bar stands on the side of the screen
     */
    fun isNavigationOnSide(resources: Resources): Boolean {
        return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE &&
                resources.configuration.smallestScreenWidthDp < 600
    }

    /**
     * Width of the navigation bar when it stands on the side, 0 when the system gives none
     */
    @SuppressLint("DiscouragedApi", "InternalInsetResource")
    fun getNavigationBarWidth(resources: Resources): Int {
        val id = resources.getIdentifier("navigation_bar_width", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }

    /**
     * Check if the activity is running in picture-in-picture mode
     */
    fun isInPipMode(activity: Activity): Boolean {
        // Because of the short-circuit, isInPictureInPictureMode is read only when PIP is
        // considered supported.
        return isPipSupported(activity) && activity.isInPictureInPictureMode
    }


    /**
     * - display the store page of this application in a custom tab
     */
    fun showAppVersion(activity: Activity) {
        openCustomTab(
            activity,
            activity.getString(
                R.string.store_app_details_uri,
                (activity.application as Gen8Application).appPackageName
            )
        )
    }

    /**
     * open the application or the store listing of the package given by a market url
     */
    fun openStoreListing(activity: Activity, url: String?) {
        // A null or empty URL does nothing.
        if (!url.isNullOrEmpty()) {
            // Only the market prefix is stripped, so a URL without it is passed on unchanged as
            // the package name.
            openAppOrMarket(activity, url.replace("market://details?id=",""))
        }
    }

    /**
     * - open an application, or its store listing page
     * If the application can be launched, we launch it
     * Otherwise, we launch the store listing page
     */
    fun openAppOrMarket(activity: Activity, packageName: String) {
        val intent = activity.packageManager.getLaunchIntentForPackage(packageName)
        // The store page is the fallback in two cases: when there is no launch intent, and when
        // starting that intent throws ActivityNotFoundException.
        var openStore = intent == null
        if (!openStore) {
            try {
                val referrer = Referrer.CrossAppReferrer(sourcePackageName = activity.packageName, deeplink = null)
                // intent is non-null here, because openStore starts false only when the package
                // manager returned a launch intent.
                Referrer.attachTo(intent!!, referrer)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
                val actionName = activity.getString(R.string.action_redirect_to_app)
                // The redirect is tracked only after startActivity returned without throwing.
                AnalyticsTracker.trackUserAction(actionName, packageName)
            } catch (e: ActivityNotFoundException) {
                openStore = true
            }
        }
        if (openStore) {
            // The store URI resource is a format string that takes the package name, and Locale.US
            // keeps the formatting independent of the device locale.
            val url = String.format(Locale.US, activity.getString(R.string.store_app_details_uri), packageName)
            val uri = Uri.parse(url)
            val marketIntent = Intent(Intent.ACTION_VIEW, uri)
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                // When no store handler exists, or starting it throws IllegalStateException,
                // nothing opens and nothing is tracked.
                activity.startActivity(marketIntent)
                val actionName = activity.getString(R.string.action_redirect_to_market)
                AnalyticsTracker.trackUserAction(actionName, packageName)
            } catch (e: ActivityNotFoundException) {
                // NOP
            } catch (e: IllegalStateException) {
                // NOP
            }
        }
    }

    /**
     * Check if PIP is supported on this device
     */
    fun isPipSupported(activity: Activity): Boolean {
        // Tablets are always reported as unsupported, before the system feature is checked.
        return if (ColorUtil.isTablet(activity)) {
            false
        } else if (activity.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            // On a Samsung device, any enabled spoken-feedback accessibility service turns PIP
            // support off, even when the system feature is present.
            if (TextUtils.equals(Build.MANUFACTURER.lowercase(Locale.getDefault()), "samsung")) {
                val accessibilityManager =
                    activity.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
                val enabledServices =
                    accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN)
                if (enabledServices.isNotEmpty()) {
                    return false
                }
            }
            true
        } else {
            false
        }
    }

    /**
     * Check if PIP Appops is enabled on this device
     */
    fun hasPipAppOp(activity: Activity): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val appOps = activity.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            // From Q the check uses unsafeCheckOpNoThrow, and from O to P it uses checkOpNoThrow.
            // Below O no app-op is read and the method returns true.
            val mode = appOps.unsafeCheckOpNoThrow(
                AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                Process.myUid(),
                activity.packageName
            )
            if (mode != AppOpsManager.MODE_ALLOWED) {
                return false
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val appOps = activity.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val mode = appOps.checkOpNoThrow(
                AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                Process.myUid(),
                activity.packageName
            )
            if (mode != AppOpsManager.MODE_ALLOWED) {
                return false
            }
        }
        return true
    }

    /**
     * Check if the user lets this application use picture-in-picture (see [hasPipAppOp])
     */
    fun isPipAllowed(activity: Activity): Boolean = hasPipAppOp(activity)

    /**
     * Open PIP setting (or best fallback for that)
     */
    fun openPipSettings(activity: Activity) {
        try {
            val intent = Intent(
                "android.settings.PICTURE_IN_PICTURE_SETTINGS",
                Uri.parse("package:" + activity.packageName)
            )
            activity.startActivity(intent)
            // The flag is stored only if the settings screen started. Any exception skips it and
            // is swallowed.
            SingletonProvider
                .getService(activity)
                .putBoolean("settings", "picture_in_picture_permission_displayed", true)
        } catch (e: Exception) {
            // NOP
        }
    }


    /**
     * when running a device with background restriction, check if it is active for this app
     */
    fun isBackgroundRestricted3(context: Context): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Before P this method always returns false.
            if (activityManager.isBackgroundRestricted) {
                return true
            }
        }
        return false
    }
}
