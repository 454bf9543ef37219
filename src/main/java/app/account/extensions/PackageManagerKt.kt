/*
 * Wraps PackageManager lookups whose signatures changed across API levels, so callers pass plain
 * Int flags on every version. Each function checks SDK_INT to pick the newer or the deprecated
 * call, and throws NameNotFoundException when the package is not installed.
 */
package app.account.extensions

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build

@Suppress("DEPRECATION")
@Throws(PackageManager.NameNotFoundException::class)
fun PackageManager.getApplicationInfoCompat(packageName: String, flags: Int): ApplicationInfo {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // The Int flags are widened to Long because ApplicationInfoFlags.of takes a long.
        getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(flags.toLong()))
    } else {
        getApplicationInfo(packageName, flags)
    }
}

@Suppress("DEPRECATION")
@Throws(PackageManager.NameNotFoundException::class, IllegalArgumentException::class)
fun PackageManager.getInstallerPackageNameCompat(packageName: String): String? {
    // From Android 11 (R) the installer comes from getInstallSourceInfo. Either path returns null
    // when no installer is recorded for the package.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        getInstallSourceInfo(packageName).installingPackageName
    } else {
        getInstallerPackageName(packageName)
    }
}

@Suppress("DEPRECATION")
@Throws(PackageManager.NameNotFoundException::class)
fun PackageManager.getPackageInfoCompat(
    packageName: String,
    flags: Int = 0
): PackageInfo {
    // With the default flags of 0, only the basic PackageInfo fields are filled.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
    } else {
        getPackageInfo(packageName, flags)
    }
}
