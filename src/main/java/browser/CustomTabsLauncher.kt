/*
 * Opens a URL in a Custom Tab, choosing the browser package first and falling back step by step.
 * launchUrl asks findCustomTabsPackage for an app that both handles VIEW for the URL and exposes
 * the Custom Tabs service, and pins the intent to that app. If none is found, it pins the intent
 * to com.android.chrome instead. If that activity is missing, it falls back to a plain VIEW intent
 * and returns false only when nothing can open the URL.
 */
package browser

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class CustomTabsLauncher {

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(CustomTabsLauncher::class.java)

        /**
         * Returns the first resolved VIEW handler, in PackageManager order, that also resolves the
         * Custom Tabs service action, or null if none does. With handlers [A, com.android.chrome]
         * both offering the service, A is kept, because later matches only replace a null or
         * chrome value. With [com.android.chrome, A], the loop stops at chrome.
         */
        private fun findCustomTabsPackage(context: Context, customUrl: String): String? {

            val pm = context.packageManager
            // Build a VIEW intent for the url.
            val activityIntent = Intent(Intent.ACTION_VIEW, Uri.parse(customUrl))
            // Get all apps that can handle VIEW intents.
            val resolvedActivityList = pm.queryIntentActivities(activityIntent, 0)
            var packageNameToUse: String? = null
            for (info in resolvedActivityList) {
                val serviceIntent = Intent()
                serviceIntent.action = "android.support.customtabs.action.CustomTabsService"
                serviceIntent.setPackage(info.activityInfo.packageName)
                // Skips apps that can display the URL but cannot host a Custom Tab.
                if (pm.resolveService(serviceIntent, 0) == null) {
                    continue
                }
                if (packageNameToUse == null || packageNameToUse == "com.android.chrome") {
                    packageNameToUse = info.activityInfo.packageName
                }
                if (packageNameToUse == "com.android.chrome") {
                    break
                }
            }
            return packageNameToUse
        }

        fun launchUrl(
            activity: Activity,
            url: String,
            customTabsIntentBuilder: CustomTabsIntent.Builder?
        ): Boolean {

            // A null builder yields a tab with default settings.
            val builder = customTabsIntentBuilder ?: CustomTabsIntent.Builder()
            val customTabsIntent = builder.build()
            var packageName = findCustomTabsPackage(activity, url)
            return if (packageName != null) {
                customTabsIntent.intent.setPackage(packageName)
                customTabsIntent.launchUrl(activity, Uri.parse(url))
                true
            } else {
                // Reached only when no Custom Tabs package was found; the hard-coded package may
                // still be absent, which the catch below handles.
                try {
                    customTabsIntent.intent.setPackage("com.android.chrome")
                    customTabsIntent.launchUrl(activity, Uri.parse(url))
                    true
                } catch (e: ActivityNotFoundException) {
                    // Fall back to a plain VIEW intent; report false if nothing can handle it.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    try {
                        ContextCompat.startActivity(activity, intent, null)
                    } catch (e2: ActivityNotFoundException) {
                        return false
                    }
                    true
                }
            }
        }
    }
}
