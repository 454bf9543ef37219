package app.settings

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import app.account.extensions.getPackageInfoCompat
import app.analytics.DeviceInfo
import okhttp3.Cache
import okhttp3.OkHttpClient
import java.io.File
import org.slf4j.LoggerFactory

/**
 * Provides access to application information and configuration details.
 *
 * This class encapsulates version information and device details, and provides the client
 * configuration. The base URL of the backend services is one setting: the system property
 * [BASE_URL_PROPERTY], else the string resource named [BASE_URL_RESOURCE].
 *
 * @property context The application context
 */
open class AppInfo(protected val context: Context) {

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
     * Provides the builder for the OkHttpClient; each read gives a new builder.
     */
    open val httpClientBuilder: OkHttpClient.Builder
        get() = OkHttpClient.Builder()
    
    /**
     * Creates an OkHttp client.
     * @param enableCache Whether caching is enabled
     * @return Configured OkHttpClient instance
     */
    open fun createHttpClient(enableCache: Boolean): OkHttpClient {
        val builder = httpClientBuilder
        if (enableCache) {
            builder.cache(Cache(File(context.cacheDir, HTTP_CACHE_DIR), HTTP_CACHE_SIZE))
        }
        return builder.build()
    }
    
    /**
     * Returns the base URL for the application's API endpoints, ending with "/".
     * @return Base URL string for API requests
     */
    open val baseUrl: String
        get() = readBaseUrl(context)

    /**
     * Returns the base URL of one backend service: the path named after the service under
     * [baseUrl], e.g. "gaia" gives "<baseUrl>gaia/".
     */
    fun serviceUrl(service: String): String = "$baseUrl$service/"
    
    /**
     * Indicates whether the application is currently running in test mode, that is with its base
     * URL given by the system property (tests and the local start command set it).
     * @return true if in test mode, false for production mode
     */
    open val isTestMode: Boolean
        get() = !System.getProperty(BASE_URL_PROPERTY).isNullOrEmpty()

    /**
     * Screen captures are allowed in a debuggable build of the app only (its manifest's setting).
     */
    fun allowsScreenCapture(): Boolean =
        context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    companion object {
        private val logger = LoggerFactory.getLogger(AppInfo::class.java)

        /** System property holding the base URL of the backend services. */
        const val BASE_URL_PROPERTY = "normeren.baseUrl"

        /** String resource holding the base URL when the system property is not set. */
        const val BASE_URL_RESOURCE = "normeren_base_url"

        private const val HTTP_CACHE_DIR = "http_cache"
        private const val HTTP_CACHE_SIZE = 10L * 1024 * 1024

        /**
         * Reads the base URL setting: the system property first, then the string resource. A
         * missing "/" at the end is added, as the web service clients resolve their paths
         * against it.
         */
        @JvmStatic
        fun readBaseUrl(context: Context): String {
            val fromProperty = System.getProperty(BASE_URL_PROPERTY)
            val url = if (!fromProperty.isNullOrEmpty()) {
                fromProperty
            } else {
                val id = context.resources.getIdentifier(BASE_URL_RESOURCE, "string", context.packageName)
                if (id != 0) context.getString(id) else ""
            }
            check(url.isNotEmpty()) {
                "No base URL: set the system property $BASE_URL_PROPERTY or the string resource $BASE_URL_RESOURCE"
            }
            return if (url.endsWith("/")) url else "$url/"
        }
    }

}
