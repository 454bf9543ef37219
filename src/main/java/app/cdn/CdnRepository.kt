package app.cdn

import androidx.annotation.RestrictTo
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import cdn.CdnCacheUpdater
import app.core.sfr.AppResources
import app.settings.AppInfo
import app.splash.MoreInfo
import app.ui.util.ConfigPicker
import com.dalrera.android.services.common.api.data.Version
import com.dalrera.android.services.core.sfr.database.CdnDatabase
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsSplashPicture
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsSplashSettingsData
import config.SdkConfig
import config.api.ReportObserver
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import org.slf4j.LoggerFactory
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock

/**
 * Data source for Splash Screen and More information api calls.
 * This class is also in charge of storing data to the database.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class CdnRepository(
    private val dalreraApplicationSettings: SdkConfig,
    private val cdnDatabase: CdnDatabase,
    okHttpClientBuilder: OkHttpClient.Builder?,
    private val eventRepository: ReportObserver
) : CdnCacheUpdater {
    /**
     * Guarded by lock for loading; reset() clears it without taking the lock.
     */
    private val initialized = AtomicBoolean(false)
    private val lock = ReentrantLock()

    /**
     * Built on first use and reused afterwards; a default OkHttpClient is used when no builder was
     * given.
     */
    private val retrofit: Lazy<Retrofit> = lazy {
        Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(AppInfo.readBaseUrl(dalreraApplicationSettings.context) + "cdn/")
            .client((okHttpClientBuilder ?: OkHttpClient.Builder()).build())
            .build()
    }

    /**
     * Picks the highest version not above the installed one, e.g. 1.0, 2.0 and 3.0 with 2.5
     * installed give 2.0. An empty list, or only newer entries, gives null; on equal versions the
     * first one is kept.
     */
    private fun findLatestMoreInfo(moreInfoDataEntityList: List<MoreInfo>, version: Version): MoreInfo? {
        var moreInfoData: MoreInfo? = null
        var appVersionMax: Version? = null
        for (wsMoreInfoData in moreInfoDataEntityList) {
            val appVersion = Version(wsMoreInfoData.version)
            if (appVersion <= version && (appVersionMax == null || appVersionMax < appVersion)) {
                appVersionMax = appVersion
                moreInfoData = wsMoreInfoData
            }
        }
        return moreInfoData
    }

    /**
     * Drops a trailing ".dev", so "a.b.dev" becomes "a.b" and both variants share the same remote
     * paths.
     */
    private val basePackageName: String
        get() {
            var packageName: String = dalreraApplicationSettings.context.packageName
            if (packageName.endsWith(".dev")) {
                packageName = packageName.substring(0, packageName.length - 4)
            }
            return packageName
        }

    private fun getRetrofit(): Retrofit {
        return retrofit.value
    }

    /**
     * Find in the database the correct more info content matching its version and the language defined in the application and
     * return a URL corresponding to the more info JSON content.
     *
     * @param device Name of the device
     * @param moreInfoType Type of the more info
     * @return The more information URL
     */
    @WorkerThread
    fun getMoreInfoUrl(device: String?, moreInfoType: String?): String? {
        return getMoreInfoUrlForLocale(device, moreInfoType, ConfigPicker.getLanguage())
    }

    /**
     * Find in the database the correct more info content matching its version and the language defined in the application and
     * return a URL corresponding to the more info JSON content.
     *
     * @param device Name of the device
     * @param moreInfoType Type of the more info
     * @param locale The locale to use
     * @return The more information URL
     */
    @WorkerThread
    fun getMoreInfoUrlForLocale(device: String?, moreInfoType: String?, locale: String?): String? {
        // Get More info data matching the configured device and more info type and having the most recent application version matching
        // the installed application version
        val appVersion = Version.getInstalledVersion(dalreraApplicationSettings.context)
        // Without an installed version nothing is loaded and null is returned.
        if (appVersion != null) {
            // With the cache allowed, this only fetches when the database holds no more info rows.
            ensureLoaded(true)
            val moreInfoDataEntityList: List<MoreInfo> = cdnDatabase.moreInfoDao().getMoreInfoList(device, moreInfoType)
            val moreInfoData: MoreInfo? = findLatestMoreInfo(moreInfoDataEntityList, appVersion)
            if (moreInfoData != null) {
                // Get localized more info file name
                val filename = ConfigPicker.pickFirstMatch(
                    moreInfoData.language,
                    moreInfoData.languageDefault,
                    locale ?: ConfigPicker.getLanguage()
                )
                // When no file name is picked for the locale, the method falls through to null.
                if (filename != null) {
                    // Construct and return the more info URL
                    return String.format(
                        Locale.US,
                        dalreraApplicationSettings.context.getString(AppResources.moreInfoUrl),
                        AppInfo.readBaseUrl(dalreraApplicationSettings.context) + "cdn",
                        basePackageName,
                        moreInfoData.version,
                        filename,
                        moreInfoData.file
                    )
                }
            }
        }

        // Failing to find an appropriate More info content
        return null
    }

    /**
     * Download the application data and synchronize the database.
     */
    @WorkerThread
    override fun syncMoreInfo() {
        val applicationDataSyncTask = ApplicationDataSyncTask(
            dalreraApplicationSettings.context,
            getRetrofit(),
            cdnDatabase,
            eventRepository,
            basePackageName, ""
        )

        applicationDataSyncTask.run()
    }

    /**
     * The more info URL of the mobile page type [path], or [defaultValue] when none is published.
     */
    @WorkerThread
    override fun getValue(path: String, defaultValue: String): String {
        return getMoreInfoUrl("mobile", path) ?: defaultValue
    }

    /**
     * Loads the more info data from the server once, unless [useCache] is set and the database already holds some.
     */
    @WorkerThread
    fun ensureLoaded(useCache: Boolean) {
        // Serialises loads so concurrent callers cannot start duplicate fetches.
        lock.lock()
        try {
            if (!initialized.get()) {
                // useCache false always fetches, whatever the database count.
                val needToFetchFromServer = !useCache || cdnDatabase.moreInfoDao().getCount() <= 0
                if (needToFetchFromServer) {
                    MoreInfoSyncTask(
                        dalreraApplicationSettings.context,
                        getRetrofit(),
                        cdnDatabase,
                        eventRepository,
                        basePackageName
                    ).call()
                    // Set only after a successful fetch; accepting cached rows leaves it false, so
                    // a later call with useCache false still fetches.
                    initialized.set(true)
                }
            }
        } catch (e: Exception) {
            // Setting initialized to true to avoid any retry
            initialized.set(true)
        } finally {
            lock.unlock()
        }
    }

    /**
     * Handle caching of the splash picture.
     */
    @WorkerThread
    fun cacheSplash(splashSettingsData: WsSplashSettingsData, splashPicture: WsSplashPicture) {
        val splashPictureSyncTask = SplashPictureSyncTask(
            dalreraApplicationSettings.context,
            getRetrofit(), cdnDatabase,
            eventRepository,
            basePackageName,
            splashSettingsData,
            splashPicture
        )
        splashPictureSyncTask.run()
    }

    /**
     * Launches a synchronization task for the splash settings and returns the stored ones.
     */
    @WorkerThread
    fun loadSplashSettings(): WsSplashSettingsData? {
        val splashSettingsSyncTask = SplashSettingsSyncTask(
            dalreraApplicationSettings.context,
            getRetrofit(),
            cdnDatabase,
            eventRepository,
            basePackageName
        )
        splashSettingsSyncTask.run()
        // The result is read back from the database rather than taken from the sync task.
        return cdnDatabase.splashDao().getSettings()
    }

    /**
     * Reset the repository to force a reload next time of the app application data.
     */
    @UiThread
    fun reset() {
        // Takes no lock; the next ensureLoaded call can fetch again, even after an earlier
        // failure.
        initialized.set(false)
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(CdnRepository::class.java)
    }

}
