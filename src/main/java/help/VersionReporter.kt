/*
 * Builds a one-line version report from a format string resource and hands it to the event view
 * model. A header source that reads reporting info from the activity goes along with the text.
 */
package help

import android.app.Activity
import android.content.pm.PackageManager
import androidx.annotation.StringRes
import app.account.extensions.getPackageInfoCompat
import dalrera.account.callback.AccountCallback.HeaderSource
import org.slf4j.LoggerFactory
import app.glide.StringResources
import app.activityhelper.ActivityHelper
import app.webview.EventViewModel

object VersionReporter {
    private val log = LoggerFactory.getLogger(VersionReporter::class.java)

    /**
     * Adapts the activity to HeaderSource, so headers are gathered only when getHeaders is called.
     */
    class ActivityHeaderSource(private val activity: Activity) : HeaderSource {
        override fun getHeaders(): MutableMap<String, String> = ActivityHelper.collectReportingInfo(activity)
    }

    /**
     * A common helper to send a version report
     */
    fun sendVersionReport(
        activity: Activity,
        versionViewModel: EventViewModel,
        @StringRes formatResId: Int
    ) {
        // A failed package lookup yields "unknown", so a report is still sent.
        val appVersion = try {
            val pInfo = activity.packageManager.getPackageInfoCompat(activity.packageName)
            pInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            "unknown"
        }
        // The format gets the app name first and the version second.
        val event = activity.getString(
            formatResId,
            activity.getString(StringResources.appName),
            appVersion
        )
        versionViewModel.logEvent(ActivityHeaderSource(activity), event)
    }
}
