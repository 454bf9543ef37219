/*
 * Looks through the services declared in the app's own package for one whose label resource equals
 * the given id. It returns an explicit Intent for that service's class, or null when none matches.
 */
package app.alert

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.annotation.StringRes
import app.account.extensions.getPackageInfoCompat
import org.slf4j.LoggerFactory

internal object ServiceIntentFinder {

    private val logger = LoggerFactory.getLogger(ServiceIntentFinder::class.java)

    @JvmStatic
    fun findServiceIntent(context: Context, @StringRes labelRes: Int): Intent? {
        var result: Intent? = null
        try {
            val packageName = context.packageName
            val packageInfo =
                context.packageManager.getPackageInfoCompat(packageName, PackageManager.GET_SERVICES)
            // When several services share the label, the last one listed wins.
            packageInfo.services?.forEach { serviceInfo ->
                if (serviceInfo.labelRes == labelRes) {
                    result = Intent(context, Class.forName(serviceInfo.name))
                }
            }
        } catch (e: ClassNotFoundException) {
        } catch (e: PackageManager.NameNotFoundException) {
        }
        // An unloadable class or an unknown package leaves this null instead of throwing.
        return result
    }
}
