package app.injector

import android.app.Application
import app.account3.AccountDataKey
import accountdata.findValue
import app.auth2.AuthenticationConfig
import authentication.AuthenticationDataServiceImpl
import authenticationclient.AuthenticationClient
import cast.CastConfig
import cast.CastManager
import cast.CastManagerImpl
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.gen8.core.service.MediaDownloadService
import app.ui3.AppRunBlocking
import connectivity.ConnectivityServiceImpl
import connectivityservice.ConnectivityService
import consent.ConsentConfig
import consent.ConsentDataServiceImpl
import consentdata.ConsentDataService
import continuewatching.ContinueWatchingConfig
import continuewatching.ContinueWatchingDataServiceImpl
import continuewatchingdata.ContinueWatchingDataService
import coroutine.CoroutineContextProvider
import device.DeviceFeatures
import device.GooglePlayServices
import deviceapi.DeviceDataService
import deviceapi.DeviceService
import devicedata.DeviceDataServiceCallback
import devicedata.DeviceDataServiceConfig
import devicedata.DeviceDataServiceImpl
import downloader.DownloadConstraints
import downloader.MediaDownloader
import app.download.DownloadRepository
import app.executor.TaskExecutors
import image.ImageProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import drm2.LicenseManager
import live.LiveDataConfig
import live.LiveDataServiceImpl
import live.LiveMediaDataServiceImpl
import live.LiveSessionDataService
import livedata.LiveDataService
import livedata.LiveDataServiceCallback
import livedata.LiveMediaDataService
import monitoring.NetworkMonitors
import app.settings.NetworkMonitor
import notification.NotificationConfig
import notification.NotificationDataServiceImpl
import notificationdata.NotificationDataService
import npvr.NpvrConfig
import offline.DownloadRepositoryImpl
import offline.DownloadSettings
import app.offline.license.ExoMediaLicenseConfig
import offline.MediaDownloaderDataServiceImpl
import offline.OfflineLicenseCallback
import app.offline.license.OfflineLicenseService
import org.slf4j.LoggerFactory
import player.exo.PlayerController
import preferences.AppPreferences
import preferences.ChannelPreferences
import preferences.DevicePreferences
import profile.ProfileConfig
import profile.ProfileDataServiceImpl
import profiledata.ProfileDataService
import profilerepository.ProfileRepository
import upvr.UpvrRecordFactory
import upvr.UpvrRecordFactoryConfig
import upvr.UpvrRecordFactoryImpl
import app.account.auth.AccountRepository
import repository.AuthenticationRepository
import repository.LiveRepository
import repository.LiveSessionRepository
import repository.StartupRepository
import repository.UserRepository
import res.R
import routing.AppRouter
import rpvr.RpvrConfig
import services.BackgroundTaskManager
import services.DrmLicenseProvider
import services.ServiceLocator
import session.SessionHolder
import shortcuts.LauncherShortcuts
import stats.PlaybackStatsConfig
import stats.PlaybackStatsServiceImpl
import statsdata.PlaybackStatsService
import storage.PreferenceStores
import theme.NightMode
import tvdata.ChannelDataService
import tvdata.EpgDataService
import tvdata.FavoriteDataService
import tvdata.RecordingDataService
import tvdata.ReminderDataService
import tvservice.ChannelDataServiceImpl
import tvservice.EpgDataServiceImpl
import tvservice.FavoriteDataServiceImpl
import tvservice.RecordingDataServiceImpl
import reminder.config.ReminderDataServiceImpl
import tvservice.TvServiceConfig
import usersettings.SettingsDataServiceConfig
import usersettings.SettingsDataServiceImpl
import usersettingsdata.SettingsDataService
import utils.DeviceUtils
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Base injector: services are created lazily on first access and built once (default synchronized
 * lazy). Subclasses supply each service's configuration through the abstract getters below.
 */
abstract class AbstractGen8Injector(
    private val application: Gen8Application,
    private val appExecutors: TaskExecutors
) : Gen8Injector {

    override val coroutineContextProvider: CoroutineContextProvider by lazy(CoroutineContextProviderFactory)

    override val imageProvider: ImageProvider by lazy(ImageProviderFactory)

    override val authentStore: AuthenticationRepository by lazy {
        val authenticationDataService = AuthenticationDataServiceImpl(
            application,
            getAuthenticationConfig(),
            getAuthenticationClient()
        )
        AuthenticationRepository(authenticationDataService, coroutineContextProvider)
    }

    protected val backgroundTaskManager: BackgroundTaskManager by lazy {
        BackgroundTaskManager(coroutineContextProvider)
    }

    override val appPreferences: AppPreferences by lazy {
        AppPreferences(application, appExecutors)
    }

    protected val serviceLocator: ServiceLocator by lazy {
        ServiceLocator(getConfigProvider(), this)
    }

    open val drmLicenseProvider: DrmLicenseProvider by lazy {
        // Reading downloadManager here forces the offline license service to be created together
        // with this provider.
        DrmLicenseProvider(getConfigProvider(), downloadManager, getWidevineLicenseUrl(), appPreferences)
    }

    override val channelPreferences: ChannelPreferences by lazy {
        // Creating channel preferences also creates the EPG data service.
        ChannelPreferences(epgDataService)
    }

    override val devicePreferences: DevicePreferences by lazy {
        DevicePreferences(application)
    }

    private val mediaDownloaderInstance: MediaDownloader by lazy {
        val downloadSettings = DownloadSettings().apply {
            userAgent = getConfigProvider().getUserAgent()
            // Downloads start restricted to Wi-Fi; logout puts this same constraint back.
            downloadConstraints = DownloadConstraints().apply { isWifiOnly = true }
        }
        val mediaContentJsonMapper = MediaContentJsonMapper()
        val mediaDataService = MediaDataService(this, mediaContentJsonMapper)
        val service = MediaDownloaderDataServiceImpl(
            application,
            appExecutors,
            downloadSettings,
            MediaDownloadService::class.java,
            mediaDataService
        )
        // Builds the observer on the main dispatcher and blocks this initializer until it finishes
        // or the timeout runs out. Only then is the service returned, so callers get the
        // downloader after its observer has been set up.
        AppRunBlocking.runBlockingWithTimeOut(
            application.resources,
            Dispatchers.Main.immediate,
            application.getString(R.string.media_download_label)
        ) {
            MediaDownloaderObserver(this@AbstractGen8Injector, service)
        }
        service
    }

    private val downloadRepositoryInstance: DownloadRepository by lazy {
        // This cast relies on mediaDownloaderInstance always being built as
        // MediaDownloaderDataServiceImpl. Any other type there throws ClassCastException on first
        // access.
        DownloadRepositoryImpl(mediaDownloaderInstance as MediaDownloaderDataServiceImpl)
    }

    open val offlineLicenseCallback: OfflineLicenseCallback by lazy {
        InjectorOfflineLicenseCallback(this)
    }

    override val downloadManager: LicenseManager by lazy {
        val licenseConfig = ExoMediaLicenseConfig(
            DeviceUtils.isTablet(application),
            getConfigProvider().getUserAgent(),
            getWidevineLicenseUrl(),
            getConfigProvider().getCustomDataDeviceId(),
            getConfigProvider().getCustomDataDeviceName()
        )
        OfflineLicenseService(application, licenseConfig, offlineLicenseCallback, appExecutors)
    }

    override val connectivityService: ConnectivityService by lazy {
        ConnectivityServiceImpl(application, NetworkMonitors.getInstance())
    }

    open val profileDataService: ProfileDataService by lazy {
        val profileCallback = InjectorProfileCallback(this)
        ProfileDataServiceImpl(application.applicationContext, getProfileConfig(), profileCallback)
    }

    private val castManagerInstance: CastManager by lazy {
        val castCallback = InjectorCastCallback(this)
        CastManagerImpl(application, getCastConfig(), castCallback)
    }

    override val upvrRecordFactory: UpvrRecordFactory by lazy {
        val rpvrCallback = RpvrCallbackImpl(this)
        val upvrCallback = UpvrRecordCallback(this)
        val config = UpvrRecordFactoryConfig(
            true,
            upvrCallback,
            getNpvrConfig(),
            true,
            rpvrCallback,
            getRpvrConfig()
        )
        UpvrRecordFactoryImpl(application.applicationContext, config)
    }

    /**
     * Built eagerly with the injector. The one instance is shared by the channel, EPG, recording,
     * favorite and reminder services.
     */
    private val tvServiceCallback = InjectorTvServiceCallback(this)

    override val channelDataService: ChannelDataService by lazy {
        ChannelDataServiceImpl(application.applicationContext, getTvServiceConfig(), tvServiceCallback)
    }

    override val epgDataService: EpgDataService by lazy {
        EpgDataServiceImpl(application.applicationContext, getTvServiceConfig(), tvServiceCallback)
    }

    override val recordingDataService: RecordingDataService by lazy {
        RecordingDataServiceImpl(application.applicationContext, getTvServiceConfig(), tvServiceCallback)
    }

    override val favoriteDataService: FavoriteDataService by lazy {
        FavoriteDataServiceImpl(application.applicationContext, getTvServiceConfig(), tvServiceCallback)
    }

    override val reminderDataService: ReminderDataService by lazy {
        ReminderDataServiceImpl(application.applicationContext, getTvServiceConfig(), tvServiceCallback)
    }

    // Gardé sous forme de Lazy pour savoir s'il a déjà été créé
    private val continueWatchingLazy = lazy {
        val continueWatchingCallback = InjectorContinueWatchingCallback(this)
        ContinueWatchingDataServiceImpl(getContinueWatchingConfig(), continueWatchingCallback)
    }

    private val liveDataServiceCallback = object : LiveDataServiceCallback {
        override fun getNetworkMonitor(): NetworkMonitor {
            return NetworkMonitors.getInstance()
        }

        override fun getHttpClient(withCache: Boolean) = this@AbstractGen8Injector.getCache(withCache)

        // A user counts as authenticated only when the login is neither null nor blank.
        override suspend fun isUserAuthenticated(): Boolean {
            val login = authentStore.getLogin()
            return !login.isNullOrBlank()
        }

        override suspend fun getAccessToken() = authentStore.getAccessToken()

        override suspend fun refreshAccessToken() {
            authentStore.refreshAccessToken()
        }

        override fun isLiveRefreshEnabled(): Boolean {
            // Restricted mode turns live auto-refresh off whatever the user setting says.
            return !application.isRestrictedMode() && getAppSettings().isAutoRefreshEnabled()
        }

        override suspend fun getUserId() = getUserIdProvider().getUserId(application, authentStore)

        override suspend fun getAscId(): String? {
            val accountData = authentStore.getAccountData()
            return accountData?.findValue(AccountDataKey.AscId)
        }
    }

    override val liveDataService: LiveDataService by lazy {
        val service = LiveDataServiceImpl(application, getLiveDataConfig(), liveDataServiceCallback)
        // The service is returned before initLiveDataService finishes, so early callers can see it
        // uninitialised. The scope has no dispatcher, so the launch runs on Dispatchers.Default.
        // NonCancellable means nothing can cancel it.
        CoroutineScope(NonCancellable).launch {
            initLiveDataService(this@AbstractGen8Injector, service)
        }
        service
    }

    override val liveSessionDataService: LiveSessionDataService by lazy {
        LiveSessionDataService(application, getLiveDataConfig(), liveDataServiceCallback)
    }

    open val liveMediaDataService: LiveMediaDataService by lazy {
        LiveMediaDataServiceImpl(getLiveDataConfig(), liveDataServiceCallback)
    }

    override val liveSessionRepository: LiveSessionRepository by lazy {
        LiveSessionRepository(liveSessionDataService)
    }

    protected val playerControllerCallback: PlayerController.Callback by lazy {
        InjectorPlayerControllerCallback(this)
    }

    override val playbackStatsService: PlaybackStatsService by lazy {
        val playbackStatsCallback = InjectorPlaybackStatsCallback(this)
        PlaybackStatsServiceImpl(getPlaybackStatsConfig(), playbackStatsCallback)
    }

    private val deviceDataServiceCallback = object : DeviceDataServiceCallback {
        override fun createHttpClient(enableCache: Boolean) = getConfigProvider().createHttpClient(enableCache)

        override suspend fun handleError(
            serviceName: DeviceService,
            exception: Exception,
            httpResponseCode: Int?
        ) {
        }

        override suspend fun getApplication(): Application {
            return application
        }

        override suspend fun getTerminalId() = getConfigProvider().getTerminalId()

        override suspend fun getSubscriberId(): String? {
            return null
        }

        override fun flush() {
            // Fire-and-forget on the IO dispatcher: flush() returns before the device data is
            // actually flushed.
            CoroutineScope(NonCancellable).launch(Dispatchers.IO) {
                flushDeviceData(this@AbstractGen8Injector)
            }
        }

        override suspend fun getAudienceGroups(): List<String> {
            // Audience groups are loaded on the IO dispatcher, so callers may suspend here from
            // the main thread.
            return withContext(Dispatchers.IO) {
                loadAudienceGroups(this@AbstractGen8Injector)
            }
        }
    }

    open val deviceDataService: DeviceDataService by lazy {
        val deviceDataCallback = InjectorDeviceDataCallback(this)
        DeviceDataServiceImpl(getDeviceDataServiceConfig(), deviceDataCallback, deviceDataServiceCallback)
    }

    override val consentDataService: ConsentDataService by lazy {
        val consentCallback = InjectorConsentCallback(this)
        ConsentDataServiceImpl(application, getConsentConfig(), consentCallback)
    }

    open val settingsDataService: SettingsDataService by lazy {
        val settingsCallback = InjectorSettingsCallback(this)
        SettingsDataServiceImpl(application.applicationContext, getSettingsDataServiceConfig(), settingsCallback)
    }

    override val userRepository: UserRepository by lazy {
        UserRepository(
            authentStore,
            settingsDataService,
            getUserIdProvider(),
            getAppSettings(),
            application.getAppInfo()
        )
    }

    override val liveRepository: LiveRepository by lazy {
        // castManager is null when Play Services is unavailable, and the repository receives it as
        // is.
        LiveRepository(liveDataService, castManager, getAppSettings())
    }

    override val startupRepository: StartupRepository by lazy(StartupRepositoryFactory)

    override val notificationDataService: NotificationDataService by lazy {
        val notificationCallback = NotificationCallbackImpl()
        NotificationDataServiceImpl(application, getNotificationConfig(), notificationCallback, getNotificationHandler())
    }

    override val profileRepository: ProfileRepository by lazy {
        ProfileRepository(profileDataService)
    }

    open val appRouter: AppRouter by lazy {
        InjectorAppRouter(this)
    }

    override val accountRepository: AccountRepository by lazy {
        AccountRepository(authentStore, appPreferences)
    }

    /**
     * Starts true. isOnline() reports this flag and setLoggingEnabled() is the only writer.
     */
    private val initialized = AtomicBoolean(true)

    override val recordingDataServiceAvailable: Boolean
        get() = true

    /**
     * Checked on every access. On TV devices this is null and the downloader is never built.
     */
    override val mediaDownloader: MediaDownloader?
        get() = if (DeviceFeatures.isTv(application)) null else mediaDownloaderInstance

    /**
     * Null on TV devices, so the downloader it wraps is never created there.
     */
    override val downloadRepository: DownloadRepository?
        get() = if (DeviceFeatures.isTv(application)) null else downloadRepositoryInstance

    /**
     * The cast manager is only built when Play Services is available at access time. Otherwise
     * callers get null.
     */
    override val castManager: CastManager?
        get() = if (GooglePlayServices.isAvailable(application)) castManagerInstance else null

    /**
     * Reading this creates the service. disconnect and logout check
     * continueWatchingLazy.isInitialized() first, so they never create it just to clear it.
     */
    override val continueWatchingDataService: ContinueWatchingDataService
        get() = continueWatchingLazy.value

    /**
     * Account data is refreshed first when requested. Favorites and the EPG are then refreshed,
     * and the EPG is synchronised after its refresh.
     */
    override suspend fun refreshAuthent(refreshAuthentData: Boolean) {
        if (refreshAuthentData) {
            authentStore.refreshAccountData(true)
        }
        favoriteDataService.refresh()
        epgDataService.refresh()
        epgDataService.synchronize()
    }

    override fun isOnline(): Boolean {
        return initialized.get()
    }

    override fun setLoggingEnabled(enabled: Boolean) {
        initialized.set(enabled)
    }

    override fun getCache(enableCache: Boolean) = getConfigProvider().createHttpClient(enableCache)

    override suspend fun disconnect() {
        // NonCancellable lets the whole wipe run to the end even if the caller is cancelled.
        // Stopping halfway would leave some stores holding the previous user's data.
        withContext(NonCancellable) {
            authentStore.disconnect()
            appPreferences.clearUserData()
            channelPreferences.clear()
            upvrRecordFactory.clear()
            profileDataService.clear()
            channelDataService.clear()
            epgDataService.clear()
            favoriteDataService.clear()
            recordingDataService.clear()
            reminderDataService.clear()
            liveDataService.reset(false)
            liveSessionDataService.clear()
            settingsDataService.clear()
            consentDataService.clear()
            // Skipped when the service was never created, so disconnecting does not build it only
            // to clear it.
            if (continueWatchingLazy.isInitialized()) {
                continueWatchingDataService.clear()
            }
            SessionHolder.getInstance().reset()
            // On conserve le mode nuit malgré la réinitialisation des réglages
            val nightMode = PreferenceStores.get(application).getInt("settings", "night_mode", NightMode.DEFAULT.value)
            // Must come after the read above, because this clears night_mode together with every
            // other settings key.
            PreferenceStores.get(application).clear("settings", true)
            PreferenceStores.get(application).putInt("settings", "night_mode", nightMode)
            notificationDataService.clear()
            // Download cleanup on disconnect runs on the main dispatcher.
            withContext(Dispatchers.Main) {
                clearDownloadsOnDisconnect(this@AbstractGen8Injector)
            }
            // Runs last, after all user data is gone, so the launcher shortcuts reflect the
            // cleared state.
            LauncherShortcuts.update(application)
        }
    }

    /**
     * Unlike disconnect, this runs in the caller's context, so cancelling the caller can stop it
     * between steps. It also clears the live session cache. Night mode is not preserved.
     */
    override suspend fun logout(keepCredentials: Boolean, resetDeveloperMode: Boolean) {
        if (resetDeveloperMode) {
            getDeveloperModeRepository().reset()
        }
        authentStore.clear(keepCredentials, true)
        appPreferences.clearUserData()
        upvrRecordFactory.clear()
        profileDataService.clear()
        channelDataService.clear()
        epgDataService.clear()
        favoriteDataService.clear()
        recordingDataService.clear()
        reminderDataService.clear()
        liveDataService.reset(false)
        liveSessionDataService.clear()
        settingsDataService.clear()
        consentDataService.clear()
        liveSessionRepository.clearCache()
        // Same guard as in disconnect: a never-created continue-watching service is left alone.
        if (continueWatchingLazy.isInitialized()) {
            continueWatchingDataService.clear()
        }
        SessionHolder.getInstance().reset()
        // The whole settings store is cleared here, night_mode included.
        PreferenceStores.get(application).clear("settings", true)
        notificationDataService.clear()
        // On TV devices mediaDownloader is null and this block exits at once. Otherwise the
        // Wi-Fi-only constraint is restored before downloads are deleted on the IO dispatcher. Any
        // exception is caught and dropped so the shortcut update below still runs. The block's
        // result is not used.
        withContext(Dispatchers.Main) {
            try {
                val downloadConstraints = DownloadConstraints().apply { isWifiOnly = true }
                val downloader = mediaDownloader ?: return@withContext null
                downloader.updateConstraints(downloadConstraints)
                withContext(Dispatchers.IO) {
                    clearDownloads(downloader)
                }
                downloader
            } catch (e: Exception) {
                Unit
            }
        }
        LauncherShortcuts.update(application)
    }

    protected abstract fun getProfileConfig(): ProfileConfig

    protected abstract fun getPlaybackStatsConfig(): PlaybackStatsConfig

    /**
     * May be null. The same value goes to both the offline license config and the DRM license
     * provider.
     */
    protected abstract fun getWidevineLicenseUrl(): String?

    abstract fun getCastConfig(): CastConfig

    protected abstract fun getContinueWatchingConfig(): ContinueWatchingConfig

    protected abstract fun getAuthenticationClient(): AuthenticationClient

    protected abstract fun getAuthenticationConfig(): AuthenticationConfig

    protected abstract fun getSettingsDataServiceConfig(): SettingsDataServiceConfig

    abstract fun getConsentConfig(): ConsentConfig

    protected abstract fun getTvServiceConfig(): TvServiceConfig

    abstract fun getDeviceDataServiceConfig(): DeviceDataServiceConfig

    protected abstract fun getLiveDataConfig(): LiveDataConfig

    protected abstract fun getNpvrConfig(): NpvrConfig

    protected abstract fun getNotificationConfig(): NotificationConfig

    protected abstract fun getRpvrConfig(): RpvrConfig

    companion object {
        private val LOGGER = LoggerFactory.getLogger(AbstractGen8Injector::class.java)
    }
}
