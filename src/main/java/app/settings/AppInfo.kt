package app.settings

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import app.account.extensions.getPackageInfoCompat
import app.analytics.DeviceInfo
import okhttp3.OkHttpClient
import org.slf4j.LoggerFactory

/**
 * Provides access to application information and configuration details.
 *
 * This class encapsulates version information and device details,
 * and is extended to provide the client configuration.
 *
 * @property context The application context
 */
abstract class AppInfo(protected val context: Context) {

    /**
     * Retrieves the application version from the package information.
     * @return The application version name, defaulting to "0.1" if not found
     */
    val appVersion: String = try {
        // These properties are computed once, in the base constructor, before any subclass
        // initializer runs. Overridden state is therefore not yet set when they are evaluated.
        val packageManager = context.packageManager
        val packageName = context.packageName
        // A null versionName falls back to "0.1", the same as a package that is not found.
        packageManager.getPackageInfoCompat(packageName).versionName
    } catch (e: PackageManager.NameNotFoundException) {
        // Only NameNotFoundException is caught. Any other exception propagates out of the
        // constructor.
        null
    } ?: "0.1"

    /**
     * Returns the device identifier.
     * @return The device identifier retrieved from DeviceInfo
     */
    val deviceId = DeviceInfo.getDeviceId(context)

    /**
     * Returns the device model name.
     */
    val deviceModel = DeviceInfo.getDeviceName()

    /**
     * Returns the client identifier.
     */
    val clientId = DeviceInfo.getBluetoothName(context)

    /**
     * Returns the operating system version.
     * @return The Android OS version
     */
    val osVersion: String = Build.VERSION.RELEASE

    /**
     * Provides the builder for the OkHttpClient.
     */
    abstract fun getSessionConfig(): OkHttpClient.Builder
    
    /**
     * Creates an OkHttp client.
     * @param enableCache Whether caching is enabled
     * @return Configured OkHttpClient instance
     */
    abstract fun createProvider(enableCache: Boolean): OkHttpClient
    
    /**
     * Returns the base URL for the application's API endpoints.
     * @return Base URL string for API requests
     */
    abstract fun getBaseUrl(): String
    
    /**
     * Indicates whether the application is currently running in test mode.
     * @return true if in test mode, false for production mode
     */
    abstract fun isTestMode(): Boolean

    companion object {
        private val logger = LoggerFactory.getLogger(AppInfo::class.java)
    }

}
