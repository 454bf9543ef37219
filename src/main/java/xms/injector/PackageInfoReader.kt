package xms.injector

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.WorkerThread
import org.slf4j.LoggerFactory

class PackageInfoReader {

    companion object {

        private val log = LoggerFactory.getLogger(PackageInfoReader::class.java)

        /**
         * Récupére la date de première installation de l'app via le context
         * @param context Pour récupérer le packageManager
         * @param packageName Non utilisé : le package lu est celui du context
         * @return la date en format long ou null si erreur
         */
        @WorkerThread
        fun getFirstInstallTime(context: Context, packageName: String): Long? {
            return try {
                // Android 13 (API 33) added the PackageInfoFlags overload and deprecated the
                // Int-flags one, so each API level uses its own call. Flags 0 suffice because
                // firstInstallTime needs no extra data.
                return if (Build.VERSION.SDK_INT >= 33) {
                    context.packageManager.getPackageInfo(
                        context.packageName,
                        PackageManager.PackageInfoFlags.of(0)
                    )
                } else {
                    @Suppress("DEPRECATION")
                    context.packageManager.getPackageInfo(context.packageName, 0)
                }.firstInstallTime
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
        }

        /**
         * Récupère le versionName de l'app via le context
         * @param context Pour récupérer le packageManager
         * @param packageName Non utilisé : le package lu est celui du context
         * @return versionName ou null en cas d'erreur
         */
        @WorkerThread
        fun getVersionName(context: Context, packageName: String): String? {
            // Both branches read this app's own package, not the packageName argument.
            return try {
                // versionName can be "1.47" or "1.9.9 dev"
                // we want to access only the part before first space
                if (Build.VERSION.SDK_INT >= 33) {
                    context.packageManager.getPackageInfo(
                        context.packageName,
                        PackageManager.PackageInfoFlags.of(0)
                    )
                } else {
                    @Suppress("DEPRECATION")
                    context.packageManager.getPackageInfo(context.packageName, 0)
                }.versionName
                    ?.split(" ".toRegex())
                    ?.dropLastWhile { it.isEmpty() }
                    ?.toTypedArray()?.get(0) // get the part before the space
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
        }
    }
}
